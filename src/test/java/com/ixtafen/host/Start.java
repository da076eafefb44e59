/*
 * The host of this SDK layer under Robolectric: it plays the part of the Unity game. The
 * Application comes from the manifest, the launcher activity is taken through its lifecycle, then
 * each call of -Dcalls runs on the main thread as the game would make it (see README.md), and what
 * the game and the player would see is printed.
 */
package com.ixtafen.host;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host, runnable as a test: run launches the app and runs the calls of the calls system
 * property. Other tests use launch, output and settle directly. The static fields keep the state
 * of one launch for every helper: the resumed activity, the launcher, the toasts already reported
 * and the activities settle started.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static Activity resumed;
    static Activity launcher;
    /**
     * Number of toasts already reported, so screen prints a toast only when a new one has
     * appeared.
     */
    static int toastsSeen;
    /**
     * Controllers of the activities settle started, oldest first. The launcher is not in it.
     */
    static final List<org.robolectric.android.controller.ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Test
    public void run() {
        launch();
        runCalls(System.getProperty("calls", ""));
    }

    /** Creates the launcher activity of the manifest and takes it to resumed. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Tracks the resumed activity, so @activity and the result handling in settle see the one
        // in front.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) { resumed = a; }
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) { if (resumed == a) resumed = null; }
        });
        try {
            // The flags fill requestedPermissions and providers, both read below.
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
            // The player grants the permissions the manifest asks for.
            shadowOf(app).grantPermissions(info.requestedPermissions);
            // Android creates the manifest's content providers with the application; Robolectric
            // leaves that to the host.
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The list is static, so without clearing it settle would take down controllers left from
        // an earlier launch.
        stack.clear();
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        say("application " + app.getClass().getName() + ", launching " + main.getComponent().getClassName());
        // setup takes the activity through create, start and resume, and settle then runs what it
        // posted.
        launcher = Robolectric.buildActivity(activityClass(main.getComponent().getClassName()), main).setup().get();
        settle();
        return launcher;
    }

    /** Runs the calls as runCalls does and returns what they printed, server lines included. */
    public static String output(String calls) {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream seen = new java.io.ByteArrayOutputStream();
        // Everything the calls print goes to the buffer, server lines included. System.out is
        // restored in finally, and the captured text is then echoed to it.
        System.setOut(new java.io.PrintStream(seen, true));
        try {
            runCalls(calls);
        } finally {
            System.setOut(out);
        }
        out.print(seen);
        return seen.toString();
    }

    /** Runs each call of a ';' separated list; a call that fails says why and the next one runs. */
    public static void runCalls(String calls) {
        // Example: type("a", "x;y"); wait(10) splits into two calls, because split ignores a ';'
        // inside quotes or brackets.
        for (String call : split(calls, ';')) {
            if (call.isBlank()) continue;
            say("call " + call.trim());
            // Counted before the call, so only the Unity messages this call caused are printed
            // afterwards.
            int sent = UnityPlayer.sentMessages.size();
            try {
                Object result = call(call.trim());
                say("returned " + describe(result));
            } catch (Throwable e) {
                // A reflective call wraps the method's own exception. Unwrapping prints that
                // cause, and its stack trace is printed only in that case.
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                say("failed: " + cause);
                if (cause != e) cause.printStackTrace(System.out);
            }
            // Settling first lets posted work and started activities show up in the messages and
            // screen printed next.
            settle();
            for (String m : UnityPlayer.sentMessages.subList(sent, UnityPlayer.sentMessages.size())) {
                say("unity received " + m);
            }
            screen();
        }
    }

    /**
     * Parses "name(args)". click, wait and type are built in; any other name is class.method,
     * split at its last dot, so com.ixtafen.ads.SdkX.launchFlow names launchFlow of
     * com.ixtafen.ads.SdkX. Static methods with the same name and argument count are tried first.
     * Without one, the target is the INSTANCE field or the getInstance() result, and any public
     * method of that name and count matches. The first match whose arguments all convert is
     * invoked; if none converts, the last conversion error is thrown.
     */
    static Object call(String call) throws Exception {
        int open = call.indexOf('(');
        if (open < 0 || !call.endsWith(")")) throw new IllegalArgumentException("not a call: " + call);
        String name = call.substring(0, open).trim();
        List<String> args = split(call.substring(open + 1, call.length() - 1), ',');
        // Drops blank pieces, so "f()" has no argument rather than one empty one.
        args.removeIf(String::isBlank);
        if (name.equals("click")) return click((String) literal(args.get(0).trim()));
        if (name.equals("wait")) {
            Thread.sleep(Long.parseLong(args.get(0).trim()));
            return null;
        }
        if (name.equals("type")) return type((String) literal(args.get(0).trim()), (String) literal(args.get(1).trim()));
        int dot = name.lastIndexOf('.');
        String method = name.substring(dot + 1);
        Class<?> cls = Class.forName(name.substring(0, dot));
        Object target = null;
        List<Method> found = new ArrayList<>();
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.size()
                    && Modifier.isStatic(m.getModifiers())) found.add(m);
        }
        if (found.isEmpty()) {
            try {
                target = cls.getField("INSTANCE").get(null);
            } catch (NoSuchFieldException e) {
                try {
                    target = cls.getMethod("getInstance").invoke(null);
                } catch (NoSuchMethodException e2) {
                    throw new NoSuchMethodException(cls.getName() + " has no static " + method + " with " + args.size() + " arguments");
                }
            }
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.size()) found.add(m);
            }
        }
        if (found.isEmpty()) throw new NoSuchMethodException(cls.getName() + "." + method + " with " + args.size() + " arguments");
        Exception last = null;
        for (Method m : found) {
            Object[] values;
            try {
                values = new Object[args.size()];
                // NumberFormatException and an unknown enum name are IllegalArgumentExceptions
                // too, so they move on to the next overload.
                for (int i = 0; i < values.length; i++) values[i] = listOf(args.get(i).trim(), m.getGenericParameterTypes()[i], i);
            } catch (IllegalArgumentException e) {
                last = e;
                continue;
            }
            // Needed to call a public method declared in a class that is not public itself.
            m.setAccessible(true);
            // Robolectric runs the test on the main thread, so the call is made there directly.
            return m.invoke(target, values);
        }
        throw last;
    }

    /** A JSON array where the parameter is a List: each element converted to the list's element type. */
    static Object listOf(String arg, java.lang.reflect.Type generic, int index) {
        // A list argument such as [SHOW_POLICY, CHECK_GAME_TIME] is split and each element
        // converted when the parameter is a List. Anything else is converted against the
        // parameter's raw class.
        if (!arg.startsWith("[") || !(generic instanceof java.lang.reflect.ParameterizedType)
                || ((java.lang.reflect.ParameterizedType) generic).getRawType() != List.class) {
            return convert(arg, generic instanceof Class ? (Class<?>) generic : (Class<?>) ((java.lang.reflect.ParameterizedType) generic).getRawType(), index);
        }
        java.lang.reflect.Type element = ((java.lang.reflect.ParameterizedType) generic).getActualTypeArguments()[0];
        // A parameter typed List<? extends E> converts its elements to E, the wildcard's upper
        // bound.
        if (element instanceof java.lang.reflect.WildcardType) element = ((java.lang.reflect.WildcardType) element).getUpperBounds()[0];
        List<Object> list = new ArrayList<>();
        for (String item : split(arg.substring(1, arg.length() - 1), ',')) {
            if (!item.isBlank()) list.add(convert(item.trim(), (Class<?>) element, index));
        }
        return list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(String arg, Class<?> type, int index) {
        // The three placeholders fit any parameter type because they are checked before the type.
        // @activity falls back to the launcher when nothing is resumed.
        if (arg.equals("null")) return null;
        if (arg.equals("@activity")) return resumed != null ? resumed : launcher;
        if (arg.equals("@app")) return RuntimeEnvironment.getApplication();
        Object lit = literal(arg);
        // Enum constants are matched by exact name, unquoted.
        if (type.isEnum()) return Enum.valueOf((Class<Enum>) type, arg);
        if (type == String.class || type == CharSequence.class) {
            if (lit instanceof String) return lit;
        } else if (type == boolean.class || type == Boolean.class) {
            if (arg.equals("true") || arg.equals("false")) return Boolean.valueOf(arg);
        } else if (lit instanceof Number || arg.matches("-?[0-9.]+[LlFfDd]?")) {
            String n = arg.replaceAll("[LlFfDd]$", "");
            if (type == int.class || type == Integer.class) return Integer.valueOf(n);
            if (type == long.class || type == Long.class) return Long.valueOf(n);
            if (type == float.class || type == Float.class) return Float.valueOf(n);
            if (type == double.class || type == Double.class || type == Number.class || type == Object.class) return Double.valueOf(n);
        } else if (type == Object.class && lit instanceof String) {
            return lit;
        } else if (type == java.util.Map.class && arg.startsWith("{")) {
            try {
                org.json.JSONObject json = new org.json.JSONObject(arg);
                java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
                for (String key : (Iterable<String>) json::keys) map.put(key, json.get(key));
                return map;
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(e);
            }
        } else if (type.isInterface() && arg.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            return proxy(type, arg);
        }
        // The argument index is reported 1-based.
        throw new IllegalArgumentException("argument " + (index + 1) + " '" + arg + "' does not fit " + type.getName());
    }

    static Object literal(String arg) {
        if (arg.length() >= 2 && arg.startsWith("\"") && arg.endsWith("\"")) {
            // Only \" is unescaped, so "a\"b" gives a"b. An unquoted argument gives null.
            return arg.substring(1, arg.length() - 1).replace("\\\"", "\"");
        }
        return null;
    }

    /** A listener or Kotlin lambda that prints each call it receives. */
    static Object proxy(Class<?> type, String name) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            // Object's methods are answered without printing: equality goes by identity, and
            // toString gives the proxy's name.
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals": return p == a[0];
                    case "hashCode": return System.identityHashCode(p);
                    default: return name;
                }
            }
            say("proxy " + name + "." + m.getName() + "(" + (a == null ? "" : describe(Arrays.asList(a))) + ")");
            Class<?> r = m.getReturnType();
            // Every other call is printed. It is answered with false for a boolean, Unit for a
            // Kotlin function, and null for object results.
            if (r == boolean.class) return false;
            if (r == int.class || r == long.class || r == float.class || r == double.class
                    || r == short.class || r == byte.class) return 0;
            if (r == Object.class && type.getName().startsWith("kotlin.jvm.functions.")) return kotlin.Unit.INSTANCE;
            return null;
        });
    }

    /** Clicks the shown view that displays text, else the one of that id name, as a player would. */
    static Object click(String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), text);
            if (v != null) {
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                return v.performClick();
            }
        }
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = findId(roots.get(i), text);
            if (v != null) return v.performClick();
        }
        throw new IllegalArgumentException("no shown view displays \"" + text + "\"");
    }

    /** Types text into the shown text field of that id name, or gives a rating bar its stars, as a player would. */
    static Object type(String idName, String text) {
        // Roots are searched from the first. A rating bar takes the parsed number as its stars;
        // any other TextView takes the text.
        for (View root : roots()) {
            View v = findId(root, idName);
            if (v instanceof android.widget.RatingBar) {
                // A player's touch, then the stars given.
                long t = android.os.SystemClock.uptimeMillis();
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
                ((android.widget.RatingBar) v).setRating(Float.parseFloat(text));
                return text;
            }
            if (v instanceof TextView) {
                ((TextView) v).setText(text);
                return text;
            }
        }
        throw new IllegalArgumentException("no shown text field " + idName);
    }

    static View findId(View v, String idName) {
        // A hidden view hides its whole subtree, so only what a player sees is found.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Views without a positive id, such as NO_ID, are skipped.
        if (v.getId() > 0 && idName.equals(idName(v))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findId(((ViewGroup) v).getChildAt(i), idName);
                if (f != null) return f;
            }
        }
        return null;
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Runs the main looper, delayed tasks included, until idle, and starts the activities asked for. */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 5; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            // An activity that finished is taken down, and the one under it is in front again.
            for (org.robolectric.android.controller.ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (!c.get().isFinishing()) continue;
                stack.remove(c);
                c.pause().stop().destroy();
                resumed = stack.isEmpty() ? launcher : stack.get(stack.size() - 1).get();
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                try { Thread.sleep(50); } catch (InterruptedException ignored) { }
                continue;
            }
            say("started intent " + next + (next.getData() != null ? " data " + next.getDataString() : "")
                    + (next.getExtras() != null ? " extras " + next.getExtras() : ""));
            // Only an explicit intent of this package starts an activity. Others, such as a store
            // link, are only printed.
            ActivityInfo info = resolve(app, next);
            if (info == null) continue;
            Activity caller = resumed;
            // Peeked before the new activity is built, so the caller's request can be matched to
            // this intent afterwards.
            ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
            org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(info.name), next).setup();
            stack.add(controller);
            Activity started = controller.get();
            // An activity started for a result hands it back to its caller when it finishes.
            if (forResult != null && forResult.intent.filterEquals(next) && started.isFinishing()) {
                // Removes the request so it is not matched again.
                shadowOf(caller).getNextStartedActivityForResult();
                shadowOf(caller).receiveResult(next, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityInfo resolve(Application app, Intent intent) {
        ComponentName c = intent.getComponent();
        try {
            if (c != null && c.getPackageName().equals(app.getPackageName())) {
                return app.getPackageManager().getActivityInfo(c, 0);
            }
        } catch (PackageManager.NameNotFoundException ignored) { }
        return null;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The foreground activity, and the texts and clickable views of each window on screen. */
    static void screen() {
        say("foreground " + (resumed == null ? "none" : resumed.getClass().getName()));
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            say("notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\" on channel " + n.getChannelId());
        }
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // When several toasts appeared since the last screen, only the latest text is printed.
        if (toasts.size() > toastsSeen) say("toast \"" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\"");
        toastsSeen = toasts.size();
        for (View root : roots()) {
            if (!root.isShown()) continue;
            StringBuilder b = new StringBuilder();
            texts(root, b);
            say("window " + root.getClass().getSimpleName() + ":" + b);
        }
    }

    /**
     * Clickable text prints as [text] and other text as "text". A clickable view without text or
     * children prints as its id name, such as [ivClose], so output reads like "Feedback" [Close].
     */
    static void texts(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(v.isClickable() ? " [" : " \"").append(((TextView) v).getText()).append(v.isClickable() ? "]" : "\"");
        } else if (v.isClickable() && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)) {
            b.append(" [").append(v.getId() > 0 ? idName(v) : v.getClass().getSimpleName()).append("]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), b);
        }
    }

    static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            // Views whose id has no resource name show their class name instead.
            return v.getClass().getSimpleName();
        }
    }

    static List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) roots.add(wm.getRootView(name));
        return roots;
    }

    /**
     * Splits on sep only outside quotes and brackets: f("a,b", [1, 2]), g() split on ',' gives
     * f("a,b", [1, 2]) and " g()". A quote preceded by a backslash does not toggle quoting. The
     * result always has at least one part, "" for an empty string, which callers drop as blank.
     */
    static List<String> split(String s, char sep) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' && (i == 0 || s.charAt(i - 1) != '\\')) quoted = !quoted;
            if (!quoted && (c == '(' || c == '[' || c == '{')) depth++;
            if (!quoted && (c == ')' || c == ']' || c == '}')) depth--;
            if (!quoted && depth == 0 && c == sep) {
                parts.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        parts.add(cur.toString());
        return parts;
    }

    static String describe(Object o) {
        // Arrays are shown by their elements rather than their identity.
        if (o instanceof Object[]) return Arrays.toString((Object[]) o);
        return String.valueOf(o);
    }

    static void say(String line) {
        // The ">> " prefix marks the host's own lines, which tests search for.
        System.out.println(">> " + line);
    }
}
