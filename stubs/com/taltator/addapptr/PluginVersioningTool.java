// Stand-in for the ad SDK's record of the plugin that wraps it.
package com.taltator.addapptr;

public class PluginVersioningTool {
    public enum PluginName {
        Adobe
    }

    static String pluginInformation;

    public static void appendPluginInformation(PluginName name, String version) {
        pluginInformation = name + " " + version;
    }
}
