/*
 * Launches the app under Robolectric as a single JUnit test and replays a scripted list of user
 * steps against it, printing what each resulting screen shows. The output folder comes from the
 * start.out system property and the steps from start.steps. Each step is split into a verb and an
 * argument and handed to the matching AppDriver action. After every acting step, show saves a
 * numbered PNG and prints the driver's description. It then empties the recorded outgoing intents
 * and prints each notification the first time it appears.
 */
package com.dradetor.mobile;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Notification;

import java.io.File;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The README's start command: launches the app as its host does and prints what each screen shows,
 * with a PNG picture of it. Steps (-Dstart.steps, ';' between them) act as the user:
 * tap:KEY (a tag, id name, text or description), type:TEXT, item:LIST,POSITION, back, later:SECONDS,
 * alarm, push:TITLE|MESSAGE, allow (grants the permission request that went out), date:YYYY-MM-DD (sets
 * the date picker in front), shot:NAME.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Holds the notifications already printed, compared by identity so that equal-looking
     * notifications each print once. It lives across every show call of the run.
     */
    private final Set<Notification> printed = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void start() throws Exception {
        File out = new File(System.getProperty("start.out", "target/screens"));
        String steps = System.getProperty("start.steps", "");
        AppDriver driver = AppDriver.launch();
        show(driver, "start", out);
        int number = 0;
        for (String step : steps.split(";")) {
            step = step.trim();
            // Skips blank steps, such as the single one an empty start.steps splits into. It also
            // skips any step left as an unexpanded ${...} placeholder.
            if (step.isEmpty() || step.startsWith("${")) {
                continue;
            }
            // The limit of 2 splits only at the first colon, so push:Title|a:b keeps Title|a:b
            // whole as the argument. A step without a colon gets an empty argument.
            String[] parts = step.split(":", 2);
            String argument = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "tap": driver.tap(argument); break;
                case "type": driver.type(argument); break;
                case "item": {
                    // For item:2,5 the first number is the list and the second the position. A
                    // missing comma throws ArrayIndexOutOfBoundsException and a non-number throws
                    // NumberFormatException, and either ends the run.
                    String[] at = argument.split(",");
                    driver.item(Integer.parseInt(at[0].trim()), Integer.parseInt(at[1].trim()));
                } break;
                case "back": driver.back(); break;
                case "later": driver.later(Long.parseLong(argument)); break;
                case "alarm": driver.fireAlarm(); break;
                case "push": {
                    String[] push = argument.split("\\|", 2);
                    // An empty title before the bar is passed as null. Without a bar the message
                    // is empty, so push:Hi sends the title Hi and an empty message.
                    driver.push(push[0].isEmpty() ? null : push[0], push.length > 1 ? push[1] : "");
                } break;
                case "allow": driver.allow(); break;
                case "date": driver.date(argument); break;
                // continue skips the numbered screen print below, so shot steps take no number.
                case "shot": driver.screenshot(new File(out, argument + ".png")); continue;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            // Only acting steps are numbered, as 01, 02 and so on. After 99 the width grows to
            // three digits.
            show(driver, String.format("%02d", ++number), out);
            System.out.println("   after: " + step);
        }
    }

    private void show(AppDriver driver, String name, File out) throws Exception {
        File picture = driver.screenshot(new File(out, name + ".png"));
        System.out.println("== " + name + " " + driver.describe());
        for (Intent intent : driver.outside) {
            System.out.println("   outside the app: " + intent.getAction() + " " + intent.getData());
        }
        // Cleared after printing so that each outgoing intent is reported only under the screen
        // that caused it.
        driver.outside.clear();
        for (Notification notification : driver.notifications()) {
            // add returns false for a notification printed earlier, so only new ones are listed.
            // The count line below still counts all of them.
            if (printed.add(notification)) {
                System.out.println("   notification: " + driver.text(notification));
            }
        }
        System.out.println("   notifications: " + driver.notifications().size() + "; picture: " + picture);
    }
}
