/*
 * Starts the app's main activity under Robolectric with native graphics, so drawing produces real
 * pixels. It prints the activity's view tree and saves a PNG of its window. The show method builds
 * an Intent from system properties. When that Intent carries extras, it first runs a warm-up
 * launch that polls Prefs until the training words are installed. It then launches again with the
 * Intent and checks what MainActivity started. If that started intent targets AppsActivity, that
 * activity is built from the same intent and captured with the same show and dump helpers.
 */
package app.config;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.core.Prefs;
import com.bratenix.azeengfree.AppsActivity;
import com.bratenix.azeengfree.MainActivity;

/**
 * Not a test (name does not match surefire's default includes): a launcher that starts MainActivity under
 * Robolectric, prints its screen and writes a PNG of it. Run with `mvn -q test -Dtest=ShowMainScreen`.
 * It takes the extras MainActivity reads: -Dpage=N (pageId), -Doptions=N (optionsId), -DmenuId=N,
 * -Dword=... ("word"), -Dtext=... (text shared with ACTION_SEND). Given one, it first starts the app
 * once plainly (the first run: setup and the training words), then starts it with the extras, prints
 * what MainActivity started and shows that page too (screen.png, page.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowMainScreen {

  /**
   * JUnit entry point, so Robolectric's runner supplies the Android environment. System properties
   * alone decide which page is opened.
   */
  @Test
  public void show() throws Exception {
    // the translator's service (stubs/translationserver) on this machine, at the address the app is set to
    translationserver.TranslationServer.start(RuntimeEnvironment.getApplication().getString(R.string.translationServiceUrl));
    // Every property below is optional. With none set, the Intent has no extras and only one
    // launch happens. A non-numeric value makes Integer.parseInt throw NumberFormatException
    // before any activity is launched.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    if (System.getProperty("page") != null) intent.putExtra("pageId", Integer.parseInt(System.getProperty("page")));
    if (System.getProperty("options") != null) intent.putExtra("optionsId", Integer.parseInt(System.getProperty("options")));
    if (System.getProperty("menuId") != null) intent.putExtra("menuId", Integer.parseInt(System.getProperty("menuId")));
    if (System.getProperty("word") != null) intent.putExtra("word", System.getProperty("word"));
    if (System.getProperty("text") != null) {
      // ACTION_SEND with text/plain mimics a share from another app. The action and type are not
      // extras, but EXTRA_TEXT is, so the warm-up launch below still runs.
      intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, System.getProperty("text"));
    }
    // getExtras stays null only when no property was set, so a bare launch skips the warm-up run.
    if (intent.getExtras() != null) {
      try (ActivityController<MainActivity> firstRun = Robolectric.buildActivity(MainActivity.class).setup()) {
        // Polls at most 200 rounds of 50 ms, about 10 seconds, idling the main looper each round
        // so posted work can finish. It leaves early once the flag is set. A timeout is only
        // visible in the printed line; nothing is thrown.
        for (int i = 0; i < 200 && !Prefs.isTrainingDbInstalled(); i++) {
          Thread.sleep(50);
          shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("=== first run done, training words installed: " + Prefs.isTrainingDbInstalled());
      }
    }
    // Only this second launch gets the Intent, so MainActivity sees the extras after its first-run
    // work is already done.
    try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup()) {
      // Runs pending main-looper tasks so the view tree is settled before it is dumped and drawn.
      shadowOf(Looper.getMainLooper()).idle();
      show(controller.get(), System.getProperty("screen.png", "target/screen.png"));
      // Returns and consumes the first intent MainActivity passed to startActivity, or null if it
      // started nothing.
      Intent started = shadowOf(controller.get()).getNextStartedActivity();
      System.out.println("=== MainActivity started: " + (started == null ? "nothing" : started.getComponent().getClassName()
          + " " + started.getExtras()));
      // Only an AppsActivity target is followed; any other started activity is just printed.
      if (started != null && AppsActivity.class.getName().equals(started.getComponent().getClassName())) {
        try (ActivityController<AppsActivity> page = Robolectric.buildActivity(AppsActivity.class, started).setup()) {
          shadowOf(Looper.getMainLooper()).idle();
          show(page.get(), System.getProperty("page.png", "target/page.png"));
        }
      }
    }
    // Reached only if nothing above threw.
    translationserver.TranslationServer.stop();
  }

  /**
   * Prints the title and the view tree, then draws the decor view into an ARGB_8888 bitmap of the
   * decor's laid-out size. The bitmap is written as PNG at quality 100 to out, replacing any file
   * there. If width or height is 0, Bitmap.createBitmap throws IllegalArgumentException. If the
   * target directory does not exist, FileOutputStream throws FileNotFoundException.
   */
  private static void show(Activity activity, String out) throws Exception {
    View decor = activity.getWindow().getDecorView();
    System.out.println("=== " + activity.getClass().getName() + " title='" + activity.getTitle() + "'");
    dump(decor, 0);
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    try (OutputStream os = new FileOutputStream(out)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    System.out.println("=== screenshot " + decor.getWidth() + "x" + decor.getHeight() + " -> " + out);
  }

  /**
   * Prints one line per view, indented two spaces per level, then recurses into ViewGroup children
   * in child order. For example, a visible TextView with id title at depth 2 prints as `
   * TextView #title "Hello" [200x40]`.
   */
  private static void dump(View v, int depth) {
    StringBuilder line = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
    if (v.getId() != View.NO_ID) {
      try {
        // getResourceEntryName throws for ids that have no resource entry, such as generated ids;
        // those fall back to the hex id.
        line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
      } catch (RuntimeException ignored) {
        line.append(" #0x").append(Integer.toHexString(v.getId()));
      }
    }
    if (v instanceof TextView) line.append(" \"").append(((TextView) v).getText()).append('"');
    line.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
    // Both INVISIBLE and GONE are reported as hidden.
    if (v.getVisibility() != View.VISIBLE) line.append(" (hidden)");
    System.out.println(line);
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
    }
  }

  /** For `mvn exec:exec` / plain java: runs the launcher through JUnit (Robolectric needs its runner). */
  public static void main(String[] args) {
    // Exits with 0 only when every test method in the class passed, so a calling script can check
    // the result.
    System.exit(JUnitCore.runClasses(ShowMainScreen.class).wasSuccessful() ? 0 : 1);
  }
}
