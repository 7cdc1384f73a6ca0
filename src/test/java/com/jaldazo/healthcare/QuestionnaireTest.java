/*
 * Drives the questionnaire screen end to end against a local backend. Each test logs a patient in
 * at Main, opens the questionnaire, and walks its pager by ticking answer rows, typing a weight or
 * pressing Next. It then checks what the server stored, what Main shows, or how the page's Next
 * button reacts. The helpers find the current page fragment by the pager's fragment tag, reach
 * rows of its answer list, and press Next only after asserting it is enabled. setUp starts a fresh
 * server with the one patient every test logs in as, and tearDown stops it, so submission counts
 * start at zero in each test.
 */
package com.jaldazo.healthcare;

import static com.jaldazo.healthcare.AppDriver.clickInDialog;
import static com.jaldazo.healthcare.AppDriver.dialogText;
import static com.jaldazo.healthcare.AppDriver.next;
import static com.jaldazo.healthcare.AppDriver.returnResult;
import static com.jaldazo.healthcare.AppDriver.startAtMain;
import static com.jaldazo.healthcare.AppDriver.text;
import static com.jaldazo.healthcare.AppDriver.waitForDialog;
import static com.jaldazo.healthcare.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import backend.BackendServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.ui.activity.MainActivity;
import com.jaldazo.healthcare.ui.activity.tasks.QuestionnaireActivity;
import com.jaldazo.healthcare.ui.adapter.GenericFragmentsAdapter;
import com.jaldazo.healthcare.ui.fragment.QuestionnaireAbstractFragment;
import com.jaldazo.healthcare.utils.questions.CuttingFoodWithGastrostomy;
import com.jaldazo.healthcare.utils.questions.Questions;

import healthcare.jaldazo.com.models.Answer;
import healthcare.jaldazo.com.models.AnswersBatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

    /**
     * Both the login of every test and the key that server.submissions uses to find this patient's
     * uploads.
     */
    private static final String PHONE = "15551234567";

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        server.addPatient(PHONE, "secret1", "Dana");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps what opens the questionnaire and opens the screen Main starts. */
    private static QuestionnaireActivity open(View tap) {
        tap.performClick();
        // next must follow the click, since it returns the questionnaire screen that the click
        // started.
        return next(QuestionnaireActivity.class);
    }

    /** The page the pager shows now. */
    private static QuestionnaireAbstractFragment page(QuestionnaireActivity q) {
        ViewPager pager = q.findViewById(R.id.AQ_pager);
        // FragmentPagerAdapter tags each fragment it adds as "android:switcher:<pager
        // id>:<position>", so the fragment shown now is found by building that tag from the
        // pager's current item.
        return (QuestionnaireAbstractFragment) q.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.AQ_pager + ":" + pager.getCurrentItem());
    }

    /** The answers the current page offers, as their texts. */
    private static List<String> offered(QuestionnaireActivity q) {
        RecyclerView list = page(q).getView().findViewById(R.id.LQL_list);
        List<String> texts = new ArrayList<>();
        // The last adapter row holds the comments field (answer writes to it at getItemCount() -
        // 1), so it is left out: with five rows, the texts of rows 0 to 3 are returned.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            texts.add(text(row(list, i), R.id.IQ_check));
        }
        return texts;
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView binds only rows on screen, so the list scrolls first and waits until a
        // holder exists for that position before its view is used.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Ticks an answer of the current page, optionally writes a comment, and presses Next. */
    private static void answer(QuestionnaireActivity q, int choice, String comment) {
        View page = page(q).getView();
        RecyclerView list = page.findViewById(R.id.LQL_list);
        row(list, choice).findViewById(R.id.IQ_check).performClick();
        if (comment != null) {
            ((TextView) row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.FQ_comments)).setText(comment);
        }
        // pressNext asserts that Next is enabled, so an answer that fails to enable it fails the
        // test here rather than later.
        pressNext(page);
    }

    private static void pressNext(View page) {
        Button next = page.findViewById(R.id.FQ_next);
        assertTrue(next.isEnabled());
        next.performClick();
    }

    private static TextView typeWeight(QuestionnaireActivity q, String weight) {
        TextView field = page(q).getView().findViewById(R.id.LW_weight);
        // Focus comes first, so that moving focus elsewhere afterwards counts as leaving this
        // field; the range test relies on this to show the error.
        field.requestFocus();
        field.setText(weight);
        return field;
    }

    @Test
    public void overdueQuestionnaireAnsweredFromMainReachesTheServerAndMainShowsItDone() {
        MainActivity main = startAtMain(PHONE, "secret1");
        // A patient who never submitted it is overdue: Main prompts, and the prompt forces it.
        QuestionnaireActivity q = open(ShadowDialog.getLatestDialog().findViewById(R.id.DITC_send));
        // The overdue questionnaire hides its back arrow and ignores the back key, so it cannot be
        // left unanswered.
        assertEquals(View.INVISIBLE, q.findViewById(R.id.BL_back).getVisibility());
        q.onBackPressed();
        assertFalse(q.isFinishing());
        // The total reads "/14", one page for each of the 14 questions that the loop below walks.
        assertEquals("/14", text(q, R.id.AQ_total_score));

        List<Questions> asked = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            Questions question = page(q).getQuestion();
            asked.add(question);
            switch (question) {
                case FILLED_BY:
                    // Row 1 of this page is what the server later receives as filledBy, the member
                    // string.
                    answer(q, 1, null);
                    break;
                case WEIGHT:
                    typeWeight(q, "70");
                    pressNext(page(q).getView());
                    break;
                case SPEECH:
                    // The help icon of row 4 shows speech_impossible in a dialog, which has to be
                    // closed before the row can be ticked.
                    row(page(q).getView().findViewById(R.id.LQL_list), 4).findViewById(R.id.IQ_help).performClick();
                    assertEquals(q.getString(R.string.speech_impossible), dialogText(R.id.DS_action));
                    clickInDialog(R.id.DS_close);
                    // Row 4 with a comment reaches the server as answer "0" with remark "hoarse",
                    // which is the worst answer and is why the next run hides Speech.
                    answer(q, 4, "hoarse");
                    break;
                case CUTTING_FOOD_WITH_GASTROSTOMY:
                    // The switcher replaces this page's answers with the gastrostomy set, offered
                    // in the enum's declaration order; row 1 of that set is sent as answer "3"
                    // with remark "WITH GASTROSTOMY".
                    page(q).getView().findViewById(R.id.FQ_gastrostomy_switcher).performClick();
                    List<String> gastrostomyAnswers = new ArrayList<>();
                    for (CuttingFoodWithGastrostomy a : CuttingFoodWithGastrostomy.values()) {
                        gastrostomyAnswers.add(q.getString(a.getTitle()));
                    }
                    assertEquals(gastrostomyAnswers, offered(q));
                    answer(q, 1, null);
                    break;
                default:
                    // Row 0 is the default answer; for Walking it arrives as "4".
                    answer(q, 0, null);
            }
        }
        // The pages came one per Questions value, in declaration order.
        assertEquals(Arrays.asList(Questions.values()), asked);

        // The upload is asynchronous, so the completed dialog is awaited before the server's
        // submissions are read.
        waitForDialog(R.id.DS_action, q.getString(R.string.questionnaire_completed));
        List<BackendServer.Submission> sent = server.submissions(PHONE, "questionnaires");
        assertEquals(1, sent.size());
        JsonObject batch = sent.get(0).json.getAsJsonObject();
        assertEquals(q.getString(R.string.member), batch.get("filledBy").getAsString());
        assertEquals("70", batch.get("patientWeight").getAsString());
        Map<String, JsonObject> answers = new HashMap<>();
        for (JsonElement e : batch.getAsJsonArray("answers")) {
            answers.put(e.getAsJsonObject().get("questionName").getAsString(), e.getAsJsonObject());
        }
        // 14 pages give 12 answer entries, because filledBy and patientWeight carry the values of
        // the other two pages as fields of the batch.
        assertEquals(12, answers.size());
        assertEquals("0", answers.get("Speech").get("answer").getAsString());
        assertEquals("0", answers.get("Speech").get("questionId").getAsString());
        assertEquals("hoarse", answers.get("Speech").get("remark").getAsString());
        assertEquals("3", answers.get("Cutting_food_with_gastrostomy").get("answer").getAsString());
        assertEquals("WITH GASTROSTOMY", answers.get("Cutting_food_with_gastrostomy").get("remark").getAsString());
        assertEquals("4", answers.get("Walking").get("answer").getAsString());

        // Closing the done dialog fetches the fresh lists and returns to Main.
        clickInDialog(R.id.DS_close);
        // returnResult hands the finished questionnaire's result to Main, and only then does Main
        // show the done mark.
        waitUntil(q::isFinishing);
        returnResult(q, main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.AM_questionnaire).findViewById(R.id.LAC_done).getVisibility());

        // Speech, answered at its worst, is hidden by the server's list and no longer asked.
        QuestionnaireActivity again = open(main.findViewById(R.id.AM_questionnaire));
        // Opened from its card, and no longer overdue, the questionnaire shows its back arrow.
        assertEquals(View.VISIBLE, again.findViewById(R.id.BL_back).getVisibility());
        GenericFragmentsAdapter pages = (GenericFragmentsAdapter) ((ViewPager) again.findViewById(R.id.AQ_pager)).getAdapter();
        // 13 pages, one fewer than before, and the loop confirms that the missing one is Speech.
        assertEquals(13, pages.getCount());
        for (int i = 0; i < pages.getCount(); i++) {
            assertFalse(((QuestionnaireAbstractFragment) pages.getItem(i)).getQuestion() == Questions.SPEECH);
        }
    }

    @Test
    public void resetFromTheMenuAsksTheHiddenQuestionsAgainEachUnderItsOwnTitle() {
        // The server hides a question last answered at its worst ("0"); sent with the app's own request.
        AnswersBatch worst = new AnswersBatch();
        Answer speech = new Answer();
        speech.setQuestionName("Speech");
        speech.setAnswer("0");
        worst.addAnswer(speech);
        // A one-element array lets the success callback set a flag that the test can then poll.
        final boolean[] sent = {false};
        // The Main returned by startAtMain serves as the request's context; a failure callback
        // fails the test at once.
        RequestHelper.sendQuestionnaireResult(startAtMain(PHONE, "secret1"), worst, (info, status) -> sent[0] = true,
                (info, error) -> { throw new AssertionError(error); });
        // The answer has to be stored before the next login, whose question list the server builds
        // from it.
        waitUntil(() -> sent[0]);

        // At the next start the server's list hides Speech, so it is not asked.
        QuestionnaireActivity q = open(startAtMain(PHONE, "secret1").findViewById(R.id.AM_questionnaire));
        TextView total = q.findViewById(R.id.AQ_total_score);
        // "/13": the total counts only the questions asked.
        assertEquals("/13", total.getText().toString());

        // Reset is reached through the page's menu and is confirmed in the dialog that follows;
        // the total goes back to "/14" asynchronously, hence the wait.
        q.findViewById(R.id.OS_open_menu).performClick();
        q.findViewById(R.id.MF_LL_reset).performClick();
        clickInDialog(R.id.DRQ_reset);
        waitUntil(() -> "/14".equals(total.getText().toString()));
        GenericFragmentsAdapter pages = (GenericFragmentsAdapter) ((ViewPager) q.findViewById(R.id.AQ_pager)).getAdapter();
        // The restored Speech page is appended last, at index 13.
        assertEquals(Questions.SPEECH, ((QuestionnaireAbstractFragment) pages.getItem(13)).getQuestion());

        // Row 0 on the first page, then a valid weight, lead to Salivation, whose own title shows
        // in the bar.
        answer(q, 0, null);
        typeWeight(q, "70");
        pressNext(page(q).getView());
        assertEquals(Questions.SALIVATION, page(q).getQuestion());
        assertEquals(q.getString(R.string.salivation), text(q, R.id.BL_title));
    }

    @Test
    public void weightPageRefusesAWeightOutOfRange() {
        QuestionnaireActivity q = open(startAtMain(PHONE, "secret1").findViewById(R.id.AM_questionnaire));
        // Answering the first page reaches the weight page, which is second.
        answer(q, 0, null);
        assertEquals(Questions.WEIGHT, page(q).getQuestion());
        View page = page(q).getView();
        Button next = page.findViewById(R.id.FQ_next);

        // 10 is below the kilogram range; the error appears once focus moves to the comments
        // field, on the TextInputLayout that is the field's grandparent here.
        TextView weight = typeWeight(q, "10");
        assertFalse(next.isEnabled());
        page.findViewById(R.id.FQ_comments).requestFocus();
        assertEquals(q.getString(R.string.too_small_weight),
                String.valueOf(((TextInputLayout) weight.getParent().getParent()).getError()));

        // 301 is too high, 5.5 too low, and "." is no number; 70.5 and 70 pass, so a decimal point
        // is accepted within the range.
        typeWeight(q, "301");
        assertFalse(next.isEnabled());
        typeWeight(q, "5.5");
        assertFalse(next.isEnabled());
        typeWeight(q, ".");
        assertFalse(next.isEnabled());
        typeWeight(q, "70.5");
        assertTrue(next.isEnabled());
        typeWeight(q, "70");
        assertTrue(next.isEnabled());
        // 500 is too heavy in kilograms but fine in pounds.
        typeWeight(q, "500");
        assertFalse(next.isEnabled());
        // Switching the unit to pounds checks the typed value again without retyping it.
        page.findViewById(R.id.LW_lb).performClick();
        assertTrue(next.isEnabled());
    }

    @Test
    public void aTouchOffTheWeightFieldClosesTheKeyboardAndNeverOpensIt() {
        QuestionnaireActivity q = open(startAtMain(PHONE, "secret1").findViewById(R.id.AM_questionnaire));
        answer(q, 0, null);
        assertEquals(Questions.WEIGHT, page(q).getQuestion());
        TextView weight = typeWeight(q, "70");
        // Robolectric's shadow of this manager reports whether the soft keyboard is showing.
        InputMethodManager keyboard = (InputMethodManager) q.getSystemService(Context.INPUT_METHOD_SERVICE);
        // the keyboard the field opened when it was tapped
        keyboard.showSoftInput(weight, 0);
        // a touch at the screen's bottom, far below the field
        int bottom = q.getWindow().getDecorView().getHeight() - 1;
        for (int i = 0; i < 2; i++) {
            // A down event at x = 1 on the bottom row of the window; it is sent twice so that the
            // second touch, with the keyboard already closed, shows that it stays closed.
            q.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bottom, 0));
            assertFalse(shadowOf(keyboard).isSoftInputVisible());
        }
    }
}
