/*
 * Drives the drawing task end to end. setUp starts the backend replacement with one patient, marks
 * the tutorial as seen and opens DrawingActivity from Main's card. The tests then send synthetic
 * strokes to the page on screen and check the percent bar, the pager buttons, the dialogs and what
 * the server received. trace turns a form's own outline into stroke points, and stroke dispatches
 * them as one touch gesture. form, surface and shownPercent reach the current fragment and views
 * through the pager's fragment tag and reflection. Two tests check the geometry classes on their
 * own.
 */
package com.jaldazo.healthcare;

import static com.jaldazo.healthcare.AppDriver.clickInDialog;
import static com.jaldazo.healthcare.AppDriver.dialogText;
import static com.jaldazo.healthcare.AppDriver.next;
import static com.jaldazo.healthcare.AppDriver.returnResult;
import static com.jaldazo.healthcare.AppDriver.waitForDialog;
import static com.jaldazo.healthcare.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import backend.BackendServer;
import backend.Multipart;
import com.jaldazo.healthcare.ui.activity.MainActivity;
import com.jaldazo.healthcare.ui.activity.SplashActivity;
import com.jaldazo.healthcare.ui.activity.tasks.DrawingActivity;
import com.jaldazo.healthcare.ui.fragment.DrawingFragment;
import com.jaldazo.healthcare.utils.auto_creating.ISegmentsProvider;
import com.jaldazo.healthcare.utils.auto_creating.forms.Hexagon;
import com.jaldazo.healthcare.utils.auto_creating.forms.House;
import com.jaldazo.healthcare.utils.auto_creating.forms.Spiral;
import com.jaldazo.healthcare.utils.geometry.point;
import com.jaldazo.healthcare.utils.geometry.vector;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** The drawing task from Main: tracing the forms with the finger, the percent bar, and the upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {

    /**
     * The patient is created under this phone, and submissions are looked up under it later.
     */
    private static final String PHONE = "15551234567";

    private BackendServer server;
    private MainActivity main;
    private DrawingActivity drawing;

    @Before
    public void setUp() throws Exception {
        // Besides starting the server, this points the app at it and forgets singletons left by an
        // earlier test.
        server = AppDriver.startServer();
        server.addPatient(PHONE, "secret1", "Dana");
        // the drawing tutorial was seen once, so the card opens the task itself
        AppDriver.prefs().putBooleanSharedPreference("WRITING_TEST", true);
        // Stores the credentials, runs the splash and returns Main after the login. The card click
        // then starts DrawingActivity, which next checks and opens.
        main = AppDriver.startAtMain(PHONE, "secret1");
        main.findViewById(R.id.AM_drawings).performClick();
        drawing = next(DrawingActivity.class);
    }

    @After
    public void tearDown() {
        // Each test has its own server, so each one is stopped here.
        server.stop();
    }

    @Test
    public void tracingRaisesThePercentAndTryAgainNextAndBackMoveBetweenTheForms() throws Exception {
        View tryAgain = drawing.findViewById(R.id.LTA_try_again);
        // off the house, in the picture's top left corner
        stroke(surface(), 0, new float[][]{{5, 10}, {35, 10}, {60, 10}});
        // That stroke ran at y = 10 from x = 5 to 60, away from the house, so the bar must stay at
        // 0 and try again hidden.
        int off = shownPercent();
        assertEquals(0, off);
        assertEquals(View.INVISIBLE, tryAgain.getVisibility());

        // Hold 0, one move per edge, scale 1: the finger runs straight along the house's own
        // outline once.
        trace(new House(), 0, 1, 1);
        int along = shownPercent();
        // One pass must raise the percent without completing the form.
        assertTrue("along " + along, along > off && along < 100);
        assertEquals(along, form().getCurrentPercent());
        assertEquals(View.VISIBLE, tryAgain.getVisibility());

        // Next moves the pager to page 1, whose own form starts at 0%. Try again is hidden there
        // and the back button shows.
        click(R.id.AD_next);
        assertEquals(1, ((ViewPager) drawing.findViewById(R.id.AD_pager)).getCurrentItem());
        assertEquals(0, shownPercent());
        assertEquals(0, form().getCurrentPercent());
        assertEquals(View.INVISIBLE, tryAgain.getVisibility());
        assertEquals(View.VISIBLE, drawing.findViewById(R.id.LPB_picture_back).getVisibility());

        // Going back shows page 0's earlier percent and its try-again button again, so each page
        // keeps its state apart.
        click(R.id.LPB_picture_back);
        assertEquals(0, ((ViewPager) drawing.findViewById(R.id.AD_pager)).getCurrentItem());
        assertEquals(along, shownPercent());
        assertEquals(View.VISIBLE, tryAgain.getVisibility());

        // On an incomplete form, try again resets at once, with no dialog to answer.
        click(R.id.LTA_try_again);
        assertEquals(0, shownPercent());
        assertEquals(0, form().getCurrentPercent());
        assertEquals(View.INVISIBLE, tryAgain.getVisibility());
    }

    @Test
    public void finishingUploadsTheDrawingsWithTheirPercentsAndTimesAndMainShowsTheTaskDone() throws Exception {
        View done = main.findViewById(R.id.AM_drawings).findViewById(R.id.LAC_done);
        assertTrue(done.getVisibility() != View.VISIBLE);
        // The model string, with its non-ASCII character, must reach the upload unchanged; see the
        // deviceModel check below.
        ShadowBuild.setModel("Moto G (5ª)");

        // A 100 ms hold before lifting is why each traced form's duration is checked to be at
        // least 100 ms.
        trace(new House(), 100, 1, 1);
        // Titles expected per page: page 0's shown percent, page 1's after its trace, and 0% for
        // the two untouched pages.
        String[] titles = {shownPercent() + "%", "", "0%", "0%"};
        long[] times = {form().getTotalDuration(), 0, 0, 0};
        click(R.id.AD_next);
        trace(new Spiral(), 100, 1, 1);
        titles[1] = shownPercent() + "%";
        times[1] = form().getTotalDuration();
        assertTrue(times[0] >= 100 && times[1] >= 100);
        // From page 1, two nexts reach the last page and the third finishes. With incomplete forms
        // that opens the dialog checked below.
        click(R.id.AD_next);
        click(R.id.AD_next);
        click(R.id.AD_next);

        // some forms are not complete: submit anyway, then send the cause
        assertEquals(drawing.getString(R.string.incomplete_task), dialogText(R.id.DET_title));
        // Yes submits anyway, and send leaves the cause dialog. The done title shows once the
        // upload has been answered.
        clickInDialog(R.id.DET_yes);
        clickInDialog(R.id.DITC_send);
        waitForDialog(R.id.DS_title, drawing.getString(R.string.done));

        // Exactly one submission for this phone on the writingTests endpoint.
        List<BackendServer.Submission> sent = server.submissions(PHONE, "writingTests");
        assertEquals(1, sent.size());
        // every form the pager has shown has a picture, so the two not touched go too, at 0% and 0 ms
        List<Multipart.Part> files = sent.get(0).parts("files");
        String[] names = {"house", "spiral", "star", "hexagon"};
        assertEquals(names.length, files.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], files.get(i).filename);
            assertEquals("image/jpeg", files.get(i).contentType);
            // drawingNames carries each page's index as text, 0 to 3 in pager order.
            assertEquals(String.valueOf(i), sent.get(0).parts("drawingNames").get(i).text());
            assertEquals(titles[i], sent.get(0).parts("drawingTitles").get(i).text());
            assertEquals(String.valueOf(times[i]), sent.get(0).parts("drawingTimes").get(i).text());
            byte[] jpeg = files.get(i).data;
            // 0xFFD8 is the JPEG start-of-image marker, read from the first two bytes.
            assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
            Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            assertNotNull(image);
            // Only the traced house and spiral, indexes 0 and 1, hold the traced green.
            assertEquals(i < 2, hasGreen(image));
        }
        assertEquals(1, sent.get(0).parts("deviceModel").size());
        // The expected text is the manufacturer, a space, the model, "~~" and the SDK level.
        assertEquals(Build.MANUFACTURER + " Moto G (5ª)~~" + Build.VERSION.SDK_INT, sent.get(0).parts("deviceModel").get(0).text());

        clickInDialog(R.id.DS_close);
        // Hands DrawingActivity's result back to Main, after which the card's done mark must be
        // visible.
        returnResult(drawing, main);
        assertEquals(View.VISIBLE, done.getVisibility());

        // the server recorded the task: on the next start Main shows it done from there
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A new Main built after a fresh splash login still shows the task done, so that state
        // comes from the server, not the old activity.
        MainActivity again = next(MainActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.AM_drawings).findViewById(R.id.LAC_done).getVisibility());
    }

    @Test
    public void tracingTheLastFormWholeShowsWellDoneAndFinishingSendsAtOnce() throws Exception {
        // Three nexts reach page 3, the hexagon, the last form.
        click(R.id.AD_next);
        click(R.id.AD_next);
        click(R.id.AD_next);
        // along the middle of the band the hexagon's pieces lie in, outside its outline
        trace(new Hexagon(), 0, 40, 1.09);
        // The stroke before this used 40 moves per edge, scaled by 1.09 about the centre. A full
        // form also sets the bar's selected state.
        assertEquals(100, shownPercent());
        assertTrue(drawing.findViewById(R.id.AD_percent_bar).isSelected());

        // a complete form is kept unless the user asks to start it again
        click(R.id.LTA_try_again);
        // Confirming that dialog still leaves the percent at 100, as the next check shows.
        clickInDialog(R.id.DET_yes);
        assertEquals(100, form().getCurrentPercent());

        // the finish button waits for the well done to show
        View wellDone = drawing.findViewById(R.id.LWD_well_done);
        // Next on the last page first only hides then shows the well-done view; waitUntil idles
        // 100 ms per round until it appears, and nothing is uploaded meanwhile.
        click(R.id.AD_next);
        assertEquals(View.INVISIBLE, wellDone.getVisibility());
        waitUntil(100, () -> wellDone.getVisibility() == View.VISIBLE);
        assertTrue(server.submissions(PHONE, "writingTests").isEmpty());

        // The second press sends, with no incomplete-form dialog answered in between.
        click(R.id.AD_next);
        waitUntil(() -> !server.submissions(PHONE, "writingTests").isEmpty());
        List<Multipart.Part> titles = server.submissions(PHONE, "writingTests").get(0).parts("drawingTitles");
        // Index 3 is the hexagon traced whole; index 0 is the house, never touched here.
        assertEquals("100%", titles.get(3).text());
        assertEquals("0%", titles.get(0).text());
    }

    @Test
    public void aFormWithAnEdgeShorterThanARowStillCountsItsTracing() throws Exception {
        // a bar 100 px long and 5 px high: its ends are shorter than one row
        point[] polygon = {new point(200, 105), new point(200, 100), new point(100, 100), new point(100, 105)};
        // A provider with only an internal polygon: getFullPath returns null, so trace walks the
        // polygon and closes it.
        ISegmentsProvider bar = new ISegmentsProvider() {
            public void obtainParametersAndCalculateView(Resources resources) { }
            public String getName() { return "bar"; }
            public point[][] getFullPath() { return null; }
            public point[] getInternalPolygon() { return polygon; }
        };
        // Swaps the current page's form for the bar before tracing it.
        form().setFormProvider(bar);
        // Four corners plus the repeated first one give five outline points and one move per edge,
        // including the 5 px ends.
        trace(bar, 0, 1, 1);
        assertTrue("percent " + shownPercent(), shownPercent() > 0);
    }

    @Test
    public void leavingTheDrawingScreenEndsTheTimersOfItsForms() {
        // Timer threads present before a second DrawingActivity opens, so only the ones it starts
        // are compared.
        Set<Thread> before = timers();
        ActivityController<DrawingActivity> again = Robolectric.buildActivity(DrawingActivity.class, drawing.getIntent()).setup();
        Set<Thread> its = timers();
        its.removeAll(before);
        assertFalse(its.isEmpty());
        // Pause, stop and destroy; each of its timer threads must then end within waitUntil's
        // timeout.
        again.pause().stop().destroy();
        waitUntil(() -> its.stream().noneMatch(Thread::isAlive));
    }

    /** The geometry the forms are cut with: lengths follow changed coordinates. */
    @Test
    public void aVectorsLengthFollowsItsCoordinates() {
        // A 3-4-5 triangle: norm 5. After x is set to 0 the norm must follow to 4, and normalizing
        // gives 1.
        vector v = new vector(3, 4);
        assertEquals(5, v.norm(), 0);
        v.setX(0);
        assertEquals(4, v.norm(), 0);
        v.normalize();
        assertEquals(1, v.norm(), 1e-9);
    }

    /** Lines that meet at the first point of one of them cross there, in both forms of the call. */
    @Test
    public void linesMeetingAtTheFirstPointCrossThere() {
        // a1 = (1, 0) and b1 = (0, 0). The second lines run toward (3, 2) and (4, 0), given once
        // as end points and once as the vectors (2, 2) and (4, 0) from the first points. Both meet
        // at (1, 0).
        point a1 = new point(1, 0);
        point b1 = new point(0, 0);
        point[] crossings = {point.getCrossingPoint(a1, new point(3, 2), b1, new point(4, 0)),
                point.getCrossingPoint(a1, new vector(2, 2), b1, new vector(4, 0))};
        for (point p : crossings) {
            assertEquals(1, p.x(), 1e-9);
            assertEquals(0, p.y(), 1e-9);
        }
    }

    /**
     * java.util.Timer names its threads "Timer-" followed by a number, so this finds all timer
     * threads alive.
     */
    private static Set<Thread> timers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    /** The fragment of the page on screen. */
    private DrawingFragment form() {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so the
        // fragment on screen is found by that tag.
        int page = ((ViewPager) drawing.findViewById(R.id.AD_pager)).getCurrentItem();
        return (DrawingFragment) drawing.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.AD_pager + ":" + page);
    }

    private View surface() {
        // The view inside the current page's fragment that receives the strokes.
        return form().getView().findViewById(R.id.DF_form_creator);
    }

    private int shownPercent() {
        // The bar's displayed percent, read from its mPercent field by reflection.
        return ReflectionHelpers.getField(drawing.findViewById(R.id.AD_percent_bar), "mPercent");
    }

    private void click(int id) {
        drawing.findViewById(id).performClick();
        waitUntil(() -> true);
    }

    /**
     * One stroke along the form's own outline on the page on screen, scaled about the picture's
     * centre, each edge in parts moves.
     */
    private void trace(ISegmentsProvider shape, long holdMs, int parts, double scale) throws InterruptedException {
        // Computes the form from the resources first; the polygon or path is read only afterwards.
        shape.obtainParametersAndCalculateView(drawing.getResources());
        // c is half the picture side, the centre, and each point p maps to c + scale * (p - c).
        // With a 400 px side, c is 200, and (300, 200) at scale 1.09 becomes (309, 200).
        double c = drawing.getResources().getDimension(R.dimen.picture_side) / 2;
        List<point> outline = new ArrayList<>();
        boolean polygon = shape.getInternalPolygon() != null;
        // Uses the internal polygon when there is one, otherwise the first path of the full path,
        // skipping null points.
        for (point p : polygon ? shape.getInternalPolygon() : shape.getFullPath()[0]) {
            if (p != null) outline.add(p);
        }
        // Repeating the first point makes the closing edge of a polygon get traced too.
        if (polygon) outline.add(outline.get(0));
        List<float[]> points = new ArrayList<>();
        for (int i = 0; i < outline.size(); i++) {
            // For i = 0, a and b are the same point and k starts at parts, so only the start point
            // is added. Each later edge adds parts evenly spaced points ending at b; with parts =
            // 40 that is t = 0.025, 0.05 and so on up to 1.
            point a = outline.get(Math.max(i - 1, 0)), b = outline.get(i);
            for (int k = i == 0 ? parts : 1; k <= parts; k++) {
                double t = (double) k / parts;
                points.add(new float[]{(float) (c + scale * (a.x() + t * (b.x() - a.x()) - c)),
                        (float) (c + scale * (a.y() + t * (b.y() - a.y()) - c))});
            }
        }
        stroke(surface(), holdMs, points.toArray(new float[0][]));
    }

    /** Finger down at the first point, moved through the others, held holdMs and lifted. */
    private static void stroke(View view, long holdMs, float[]... points) throws InterruptedException {
        // Every event carries the same down and event time, so the hold before the up is the only
        // real time that passes between them.
        long down = SystemClock.uptimeMillis();
        // The first point is sent as ACTION_DOWN and each later one as ACTION_MOVE.
        int action = MotionEvent.ACTION_DOWN;
        for (float[] p : points) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, action, p[0], p[1], 0));
            action = MotionEvent.ACTION_MOVE;
        }
        Thread.sleep(holdMs);
        // The finger lifts at the last point, where the moves ended.
        float[] last = points[points.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, last[0], last[1], 0));
    }

    /** Whether the image holds the green the view paints a traced piece with. */
    private static boolean hasGreen(Bitmap image) {
        // Reads every pixel of the image into one array, row by row.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int c : pixels) {
            // A pixel counts when green is above 200 and red and blue are below 60. This matches a
            // range, not one exact colour, because JPEG compression shifts pixel values.
            if (Color.green(c) > 200 && Color.red(c) < 60 && Color.blue(c) < 60) return true;
        }
        return false;
    }
}
