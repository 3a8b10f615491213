package com.taltator.addapptr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/**
 * Does the part of the runtime that loads the extension: loads it into a plain Activity, calls
 * the functions named in a calls file and prints their results, with the Android log (status
 * events included) on standard output. Start: mvn -q test -Dtest=ExtensionHost [-Dcalls=FILE].
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionHost {

    @Test
    public void run() throws Exception {
        // Sends the Android log, status events included, to standard output beside the printed
        // results.
        ShadowLog.stream = System.out;
        FREContext context = load(Robolectric.buildActivity(Activity.class).setup().get());
        Map<String, FREFunction> functions = context.getFunctions();
        // The path is relative to the working directory when -Dcalls is not given.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            String[] words = line.trim().split("\\s+");
            // A blank line splits to one empty word.
            if (words[0].isEmpty() || words[0].startsWith("#"))
                continue;
            if (words[0].equals("wait")) {
                // "wait N" advances the main looper N seconds; a missing N throws.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
                continue;
            }
            FREFunction function = functions.get(words[0]);
            if (function == null) {
                System.out.println(words[0] + ": unknown function");
                continue;
            }
            Object[] args = new Object[words.length - 1];
            for (int i = 1; i < words.length; i++) {
                String word = words[i];
                // For example, "-5" becomes an Integer, "true" a Boolean and "banner" a String.
                // Digits beyond int range throw NumberFormatException.
                args[i - 1] = word.matches("-?\\d+") ? (Object) Integer.parseInt(word)
                        : word.equals("true") || word.equals("false") ? (Object) Boolean.parseBoolean(word) : word;
            }
            System.out.println(line.trim() + " -> " + function.call(context, freObjects(args)));
        }
    }

    /** Loads the extension as the runtime does and hands it the activity. */
    static FREContext load(Activity activity) {
        // initialize comes before createContext, and the context gets its activity before any
        // function is called.
        AATKitExtension extension = new AATKitExtension();
        extension.initialize();
        FREContext context = extension.createContext("");
        context.setActivity(activity);
        return context;
    }

    /** Wraps ints, booleans and strings as the runtime's arguments. */
    static FREObject[] freObjects(Object... values) {
        // Any other type throws ClassCastException.
        return Arrays.stream(values).map(value -> value instanceof Integer ? FREObject.newObject((Integer) value)
                : value instanceof Boolean ? FREObject.newObject((Boolean) value)
                : FREObject.newObject((String) value)).toArray(FREObject[]::new);
    }
}
