// The Unity side, played by an example: launches MainActivity as Android would, makes the calls of
// -Dcalls ("Name arg arg;Name arg") by name with int and string arguments, as Unity's bridge does,
// polls GetAccessFlg() as a game frame would, and prints what the game and the player see.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityHost
{
	@Test
	public void play() throws Exception {
		// The property must have the form language_country: "ja_JP" gives ja and JP, and a value
		// without "_" fails at locale[1]. It is set before the activity is built, so creation runs
		// under it.
		String[] locale = System.getProperty("locale", "ja_JP").split("_");
		Locale.setDefault(new Locale(locale[0], locale[1]));
		// Sends Log output from the activity and the stubs to stdout, so it prints between the
		// call lines.
		ShadowLog.stream = System.out;
		// The launcher activity comes from the manifest's launch intent rather than a fixed class.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Counts the toasts already printed. It is kept across calls so that each call prints only
		// the toasts it added.
		int toasts = 0;
		for (String call : System.getProperty("calls", "").split(";")) {
			// Splits a call such as "CallSendScore 1 BOB 900" into a name and three arguments. An
			// empty segment, from an empty property or a trailing ";", gives [""] and is skipped.
			List<String> words = Arrays.asList(call.trim().split(" +"));
			if (words.get(0).isEmpty()) continue;
			System.out.println("> " + call.trim());
			try {
				Object result = invoke(activity, words.get(0), words.subList(1, words.size()));
				if (result != null) System.out.println("returns " + result);
			} catch (Exception e) {
				// Reflection wraps what the called method throws, so the cause is unwrapped to
				// show the real exception.
				System.out.println("throws " + (e instanceof InvocationTargetException ? e.getCause() : e));
			}
			// Runs the tasks that the call posted to the main thread before the flag is read.
			shadowOf(Looper.getMainLooper()).idle();
			// Whether a request was in flight just after the call. Only then are the three getters
			// printed below.
			boolean busy = (Boolean) invoke(activity, "GetAccessFlg", List.of());
			// Waits up to 300 frames of 10 ms each. Every frame idles the looper, so the callback
			// posted by the request thread can run and clear the flag.
			for (int frame = 0; frame < 300 && (Boolean) invoke(activity, "GetAccessFlg", List.of()); frame++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (busy)
				for (String getter : new String[] {"GetAccessFlg", "GetSendScoreFlg", "GetRankingData"})
					System.out.println(getter + " returns " + invoke(activity, getter, List.of()));
			for (; toasts < ShadowToast.shownToastCount(); toasts++) System.out.println("toast " + ShadowToast.getTextOfLatestToast());
			// Each getNextStartedActivity removes one intent from the queue, so this drains every
			// intent the call started.
			for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; )
				System.out.println("intent " + intent + " text=" + intent.getStringExtra(Intent.EXTRA_TEXT));
			View banner = activity.findViewById(1713033990);
			// Only calls whose name contains AdBanner print the banner's layout.
			if (banner != null && words.get(0).contains("AdBanner"))
				System.out.println("banner " + banner.getWidth() + "x" + banner.getHeight() + " at " + banner.getLeft() + "," + banner.getTop()
						+ (banner.getVisibility() == View.VISIBLE ? " visible" : " hidden"));
			if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
				AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
				System.out.println("dialog " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
				// Dismissed so that the same dialog is not printed again after the next call.
				dialog.dismiss();
			}
		}
	}

	/**
	 * Matches by name and argument count among the activity's declared methods only, and the first
	 * match is used. A parameter of type int is parsed from the word and any other parameter gets
	 * the String, so "7.5" for an int throws NumberFormatException. setAccessible lets non-public
	 * methods such as CallSendScore be called.
	 */
	private static Object invoke(Activity activity, String name, List<String> args) throws Exception {
		for (Method method : activity.getClass().getDeclaredMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(name) || types.length != args.size()) continue;
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++)
				values[i] = types[i] == int.class ? (Object) Integer.parseInt(args.get(i)) : args.get(i);
			method.setAccessible(true);
			return method.invoke(activity, values);
		}
		throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
	}
}
