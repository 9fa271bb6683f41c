package com.MelteVex;

import android.app.AlertDialog;
import android.view.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs AComic2 against the comic server stand-in and follows the steps in the
 * file named by -Dsteps, writing screenshots to -Dshots (see the README). Its name matches none
 * of surefire's test patterns, so `mvn test` leaves it out; it runs no assertions.
 *
 * <p>Steps, one a line, '#' starts a comment: tap X Y | drag X1 Y1 X2 Y2 | key NAME (UP, DOWN,
 * LEFT, RIGHT, CENTER, 0-9, STAR, POUND, BACK) | wait MS | shot NAME | type VIEW_ID TEXT |
 * click VIEW_ID | button positive|negative.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class AppRunner {

  @Test
  public void run() throws Exception {
    File steps = new File(System.getProperty("steps", "src/test/resources/steps/start.txt"));
    File shots = new File(System.getProperty("shots", "target/shots"));
    AppHarness h = new AppHarness(true);
    System.out.println("steps " + steps.getAbsolutePath() + ", shots to " + shots.getAbsolutePath());
    try {
      h.start();
      for (String line : Files.readAllLines(steps.toPath(), StandardCharsets.UTF_8)) {
        line = line.replaceAll("#.*", "").trim();
        if (line.isEmpty())
          continue;
        System.out.println("> " + line);
        try {
          step(h, line, shots);
        } catch (AppHarness.StepError e) {
          System.out.println("  step not done: " + e);
        }
        if (h.appFinished()) {
          System.out.println("the app has finished; no more steps are run");
          break;
        }
      }
    } catch (Throwable t) {
      System.out.println("the run stopped on a failure:");
      t.printStackTrace(System.out);
    } finally {
      h.close();
    }
  }

  static void step(AppHarness h, String line, File shots) throws Exception {
    String[] a = line.split("\\s+");
    int[] n = new int[a.length]; // the numbers, parsed before the app sees anything
    for (int i = 1; i < a.length; i++)
      n[i] = a[i].matches("-?\\d+") ? Integer.parseInt(a[i]) : Integer.MIN_VALUE;
    int need = a[0].equals("tap") ? 3 : a[0].equals("drag") ? 5 : 2;
    if (a.length < need || a[0].matches("tap|drag|wait") && Arrays.stream(n, 1, a.length).anyMatch(v -> v == Integer.MIN_VALUE))
      throw new AppHarness.StepError("bad arguments");
    switch (a[0]) {
      case "tap":
        h.tap(n[1], n[2]);
        break;
      case "drag":
        h.drag(n[1], n[2], n[3], n[4]);
        break;
      case "key":
        String name = a[1].matches("UP|DOWN|LEFT|RIGHT|CENTER") ? "DPAD_" + a[1] : a[1];
        int code;
        try {
          code = KeyEvent.class.getField("KEYCODE_" + name).getInt(null);
        } catch (NoSuchFieldException e) {
          throw new AppHarness.StepError("no key " + a[1]);
        }
        h.key(code);
        break;
      case "wait":
        h.pump(n[1]);
        break;
      case "shot":
        h.shot(new File(shots, a[1] + ".png"));
        break;
      case "type":
        h.type(a[1], line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "");
        break;
      case "click":
        h.click(a[1]);
        break;
      case "button":
        h.button(a[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
        break;
      default:
        throw new AppHarness.StepError("unknown step");
    }
  }
}
