/* Stand-in for android.test.ActivityInstrumentationTestCase2 of the Android test framework
 * (android.test), which is not in the platform jar on the class path: a JUnit 3 test case that
 * launches the activity under test through an injected Instrumentation and finishes it on tearDown. */
package android.test;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import junit.framework.TestCase;

/**
 * JUnit 3 test case for one activity class. {@link #getActivity()} starts the activity through the
 * injected {@link Instrumentation} on first call and returns the same instance afterwards.
 */
public abstract class ActivityInstrumentationTestCase2<T extends Activity> extends TestCase {

    private final String packageName;
    private final Class<T> activityClass;
    private Instrumentation instrumentation;
    private Intent activityIntent;
    private T activity;

    /**
     * @param pkg the target package; null means the package of the instrumentation's target context
     * @param activityClass the activity under test
     */
    public ActivityInstrumentationTestCase2(String pkg, Class<T> activityClass) {
        this.packageName = pkg;
        this.activityClass = activityClass;
    }

    public ActivityInstrumentationTestCase2(Class<T> activityClass) {
        this(null, activityClass);
    }

    public void injectInstrumentation(Instrumentation instrumentation) {
        this.instrumentation = instrumentation;
    }

    public Instrumentation getInstrumentation() {
        return instrumentation;
    }

    public void setActivityIntent(Intent intent) {
        this.activityIntent = intent;
    }

    /**
     * Starts the activity under test if it is not running yet.
     *
     * @throws IllegalStateException when no instrumentation was injected or no activity class given
     */
    @SuppressWarnings("unchecked")
    public T getActivity() {
        if (activity == null) {
            if (instrumentation == null) {
                throw new IllegalStateException("no Instrumentation injected");
            }
            if (activityClass == null) {
                throw new IllegalStateException("no activity class given");
            }
            String pkg = packageName != null ? packageName
                    : instrumentation.getTargetContext().getPackageName();
            Intent intent = activityIntent != null ? new Intent(activityIntent) : new Intent(Intent.ACTION_MAIN);
            intent.setClassName(pkg, activityClass.getName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity = (T) instrumentation.startActivitySync(intent);
        }
        return activity;
    }

    @Override
    protected void tearDown() throws Exception {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        activity = null;
        super.tearDown();
    }
}
