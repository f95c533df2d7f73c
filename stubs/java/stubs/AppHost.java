/*
 * Stand-in for the phone that hosts the app: the README's start. It starts the stand-in API
 * (PlaybookApi), launches MainActivity under Robolectric, prints what the screen shows (title, list
 * rows, toasts) and writes a PNG of it to target/start.png. It is no test: run it with
 * mvn -q test-compile exec:exec
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.weltevan.madden.plays.MainActivity;
import com.weltevan.madden.plays.R;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost
{
   public static void main(String[] args)
   {
      Result result = JUnitCore.runClasses(AppHost.class);
      result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
      System.exit(result.wasSuccessful() ? 0 : 1);
   }


   /** Runs the main looper until done holds, for ten seconds at the most. */
   public static void waitFor(BooleanSupplier done) throws InterruptedException
   {
      for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
      {
         Thread.sleep(20);
         shadowOf(Looper.getMainLooper()).idle();
      }
   }


   @Test
   public void start() throws Exception
   {
      PlaybookApi api = new PlaybookApi();
      api.routeHere();
      Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      View loading = activity.findViewById(R.id.playbook_loading);
      waitFor(() -> loading.getVisibility() == View.GONE);

      System.out.println("title: " + activity.getTitle());
      ListView list = activity.findViewById(R.id.playbook_list);
      for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
      {
         System.out.println("row: " + list.getAdapter().getItem(i));
      }
      if (ShadowToast.shownToastCount() > 0)
      {
         System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
      }

      View screen = activity.getWindow().getDecorView();
      Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
      screen.draw(new Canvas(bitmap));
      try (OutputStream out = new FileOutputStream("target/start.png"))
      {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("screenshot: target/start.png");
      api.stop();
   }
}
