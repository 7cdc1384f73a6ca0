/*
 * Static entry points that build Volley-based requests to the health API, one per endpoint, and
 * add them to the shared AppQueue. Most public methods fix a URL and a Gson TypeToken for the
 * reply, choose default or cookie headers, and pass through post, get or one of the
 * ShowingProgress variants. The two multipart senders build an UnOrderedVolleyMultipartRequest
 * themselves. Every path that queues a request first attaches a LoginOnAuthFailure handler built
 * from that same request. The ShowingProgress variants open a wait dialog on the activity before
 * sending, which is why they take a BaseActivity, and nothing in this class closes that dialog.
 */
package com.jaldazo.healthcare.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.ui.activity.to_extend.BaseActivity;
import com.jaldazo.healthcare.ui.dialog.UniversalFeedbackDialog;
import com.jaldazo.healthcare.ui.fragment.DrawingFragment;
import com.jaldazo.healthcare.utils.ALSUtilities;

import healthcare.jaldazo.com.models.Activation;
import healthcare.jaldazo.com.models.AnswersBatch;
import healthcare.jaldazo.com.models.ArmLiftResult;
import healthcare.jaldazo.com.models.IncludePhoneMultiData;
import healthcare.jaldazo.com.models.LimbSensorsData;
import healthcare.jaldazo.com.models.Phone;
import healthcare.jaldazo.com.models.PhonePasswordSet;
import healthcare.jaldazo.com.models.QuestionStatus;
import healthcare.jaldazo.com.models.RequestInfo;
import healthcare.jaldazo.com.models.Status;
import healthcare.jaldazo.com.models.TappingData;
import healthcare.jaldazo.com.models.TaskStatus;
import healthcare.jaldazo.com.models.User;
import healthcare.jaldazo.com.models.WalkingResult;
import healthcare.jaldazo.com.models.api.URLs;
import healthcare.jaldazo.com.utils.ALSPreferencesManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lorvelio.co.il.httpclient.data_parts.FileDataPart;
import lorvelio.co.il.httpclient.data_parts.StringDataPart;
import lorvelio.co.il.httpclient.helper_class.AppHelper;
import lorvelio.co.il.httpclient.helper_class.HTTPConstants;
import lorvelio.co.il.httpclient.helper_class.HTTPRequest;
import lorvelio.co.il.httpclient.helper_class.IResponseErrorListener;
import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;
import lorvelio.co.il.httpclient.model.FormData;
import lorvelio.co.il.httpclient.request.GenericRequest;
import lorvelio.co.il.httpclient.request.UnOrderedVolleyMultipartRequest;
import lorvelio.co.il.httpclient.utils.AppQueue;
import lorvelio.co.il.httpclient.utils.Headers;
import lorvelio.co.il.httpclient.utils.LoginOnAuthFailure;

public class RequestHelper {
    /**
     * Form-data part names for multipart bodies; the drawing upload repeats the file, name, title
     * and time parts once per drawing under the same keys.
     */
    public static final String STRING_KEY_FILE_PART_NAME = "files";
    public static final String STRING_KEY_FILE_LENGTHS = "lengthes";
    public static final String STRING_KEY_TEST_ID = "testIds";
    public static final String STRING_KEY_DEVICE_MODEL = "deviceModel";
    private static final String STRING_KEY_DRAWING_NAMES = "drawingNames";
    private static final String STRING_KEY_DRAWING_TIMES = "drawingTimes";
    private static final String STRING_KEY_DRAWING_TITLE = "drawingTitles";

    private RequestHelper() {
    }//To prevent java from creating a default public constructor

    /**
     * Shared sender for calls that carry a body. The method argument is passed through unchanged,
     * so GET and PUT callers use it too. The request is given to allowAuthenticationByCookie
     * wrapped in a LoginOnAuthFailure that holds this same request object, and only then is it
     * queued.
     */
    private static <ResponseType> void post(int method, RequestInfo info, Context context, Type type, Object body, Map<String, String> headers, IResponseSuccessListener<ResponseType, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {
        GenericRequest request = new GenericRequest<>(method, info, type, body, responseListener, errorListener, headers);
        request.allowAuthenticationByCookie(new LoginOnAuthFailure(context, request));
        AppQueue.getInstance(context).addToRequestQueue(request);
    }

    private static HTTPRequest<Object, RequestInfo> getLoginRequest(Context context) {
        ALSPreferencesManager preferences = ALSPreferencesManager.getInstance(context);
        String phone = preferences.getStringSharedPreference("als_phone", null);
        String password = preferences.getStringSharedPreference("als_password", null);
        RequestInfo requestInfo = RequestInfo.url(URLs.Login.BASE_LOGIN);
        requestInfo.setPassword(password);
        return new GenericRequest<>(Request.Method.POST, requestInfo, Object.class, URLs.Login.byUser(phone).withPassword(password), null, null);
    }

    /**
     * Opens the wait dialog with the submit_data label on the caller's activity, then sends
     * through post; nothing here dismisses the dialog.
     */
    private static <ResponseType> void postShowingProgressDialog(int method, RequestInfo info, BaseActivity context, Type type, Object body,Map<String, String> headers, IResponseSuccessListener<ResponseType, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {
        context.showProgressDialog(new UniversalFeedbackDialog(context).setLayoutResource(R.layout.dialog_wait_for_response).changeText(R.id.DWR_action_type, R.string.submit_data));
        post(method, info, context, type, body, headers, responseListener, errorListener);
    }

    /**
     * Read path: unlike post it takes no method or body, and it always sends the cookie headers
     * from Headers.getWithCookie.
     */
    public static <ResponseType> void get(RequestInfo info, Context context, Type type, IResponseSuccessListener<ResponseType, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {
        GenericRequest request = new GenericRequest<>(info, type, responseListener, errorListener, Headers.getWithCookie(context));
        request.allowAuthenticationByCookie(new LoginOnAuthFailure(context, request));
        AppQueue.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Same wait dialog and label as postShowingProgressDialog, then delegates to get.
     */
    public static <ResponseType> void getShowingProgressDialog(RequestInfo info, BaseActivity context, Type type, IResponseSuccessListener<ResponseType, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {
        context.showProgressDialog(new UniversalFeedbackDialog(context).setLayoutResource(R.layout.dialog_wait_for_response).changeText(R.id.DWR_action_type, R.string.submit_data));
        get(info, context, type, responseListener, errorListener);
    }

    /**
     * The password is set on the RequestInfo and also placed in the body built by
     * URLs.Login.byUser(...).withPassword(...). Default headers are sent instead of the cookie
     * headers, and the reply is parsed as a list of User.
     */
    public static void login(Context context, String phoneNumber, String password, IResponseSuccessListener<List<User>, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {
        RequestInfo requestInfo = RequestInfo.url(URLs.Login.BASE_LOGIN);
        requestInfo.setPassword(password);
        post(Request.Method.POST, requestInfo, context, new TypeToken<List<User>>() {
        }.getType(), URLs.Login.byUser(phoneNumber).withPassword(password), Headers.getDefault(), responseListener, errorListener);
    }

    /**
     * Same request as login but routed through postShowingProgressDialog, so the caller must be a
     * BaseActivity.
     */
    public static void loginShowingProgress(BaseActivity context, String phoneNumber, String password, IResponseSuccessListener<List<User>, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {
        RequestInfo requestInfo = RequestInfo.url(URLs.Login.BASE_LOGIN);
        requestInfo.setPassword(password);
        postShowingProgressDialog(Request.Method.POST, requestInfo, context, new TypeToken<List<User>>() {
        }.getType(), URLs.Login.byUser(phoneNumber).withPassword(password), Headers.getDefault(), responseListener, errorListener);
    }

    /**
     * The caller supplies the full URL. The reply is parsed as an ArrayList, which satisfies the
     * List the listener expects.
     */
    public static void getTasksInfo(String requestUrl, Context context, IResponseSuccessListener<List<TaskStatus>, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {
        RequestInfo requestInfo = RequestInfo.url(requestUrl);
        get(requestInfo, context, new TypeToken<ArrayList<TaskStatus>>() {
        }.getType(), responseListener, errorListener);
    }

    /**
     * Posts the User as the body with default headers; registerAnewShowingProgress sends the same
     * body to the same URL using PUT and the cookie headers instead.
     */
    public static void registerShowingProgress(BaseActivity context, User user, IResponseSuccessListener<Status<String>, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {
        RequestInfo info = RequestInfo.url("https://health-api.example/als/api/patients");
        postShowingProgressDialog(Request.Method.POST, info, context, new TypeToken<Status<String>>() {
        }.getType(), user, Headers.getDefault(), responseListener, errorListener);
    }

    public static void registerAnewShowingProgress(BaseActivity context, User user, IResponseSuccessListener<Status<String>, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {
        RequestInfo info = RequestInfo.url("https://health-api.example/als/api/patients");
        postShowingProgressDialog(Request.Method.PUT, info, context, new TypeToken<Status<String>>() {
        }.getType(), user, Headers.getWithCookie(context), responseListener, errorListener);
    }

    /**
     * The phone number is used twice, once in the URL built by URLs.CheckIfPatient and once as the
     * request body. The call goes through the body-carrying post path with method GET.
     */
    public static void checkIfUserExist(BaseActivity context, String phoneNumber, IResponseSuccessListener<Activation<String>, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {
        RequestInfo info = RequestInfo.url(URLs.CheckIfPatient.withPhone(phoneNumber).exists());
        postShowingProgressDialog(Request.Method.GET, info, context, new TypeToken<Activation<String>>() {
        }.getType(), phoneNumber, Headers.getDefault(), responseListener, errorListener);
    }

    /**
     * Uploads every drawing fragment that has a bitmap in one multipart request. Bitmaps, files
     * and form parts are all produced inside the getByteData override, so the fragments are read
     * whenever the request asks for its body.
     */
    public static void sendDrawingsResults(final BaseActivity baseActivity, final DrawingFragment[] fragments, IResponseSuccessListener<Status<String>, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {

        RequestInfo requestInfo = RequestInfo.url("https://health-api.example/als/api/tasks/writingTests");

        UnOrderedVolleyMultipartRequest<Status<String>, RequestInfo> multipartRequest = new UnOrderedVolleyMultipartRequest<Status<String>, RequestInfo>(requestInfo, new TypeToken<Status<String>>() {
        }.getType(), Headers.getWithCookie(baseActivity), responseListener, errorListener) {
            @Override
            protected List<FormData> getByteData() throws AuthFailureError {
                List<FormData> params = new ArrayList<>();
                // i is the fragment's position in the array and is sent as the drawing name even
                // when earlier fragments are skipped. For example, if fragments 0 and 2 are drawn
                // and 1 is blank, the names sent are "0" and "2".
                for (int i = 0; i < fragments.length; i++) {
                    DrawingFragment drawingFragment = fragments[i];
                    Bitmap bitmap = drawingFragment.getBitmap();
                    // A fragment without a bitmap adds no parts at all.
                    if (bitmap == null) continue;
                    String pictureAbsolutePath = ALSUtilities.createFileFromBitmap(baseActivity, bitmap, drawingFragment.getFormName());
                    // If writing the bitmap to a file gives no path, that drawing is dropped
                    // without any error and the rest still upload.
                    if (pictureAbsolutePath != null)
                        addPictureParams(params, i, drawingFragment, pictureAbsolutePath);
                }
                // The device model part is added once, after all drawings, so it is sent even when
                // every bitmap was null and the body holds nothing else.
                params.add(new FormData(STRING_KEY_DEVICE_MODEL, new StringDataPart(ALSUtilities.getDeviceName())));
                return params;
            }

            // Adds four parts for each drawing in a fixed order. They are the JPEG file named by
            // the form name, the array index, the percent as a title (getCurrentPercent returning
            // 75 gives "75%"), and the total duration as plain text.
            private void addPictureParams(List<FormData> params, int i, DrawingFragment drawingFragment, String pictureAbsolutePath) {
                params.add(new FormData(STRING_KEY_FILE_PART_NAME, new FileDataPart(drawingFragment.getFormName(), AppHelper.getFileDataFromFile(pictureAbsolutePath, Bitmap.CompressFormat.JPEG), HTTPConstants.IMAGE_TYPE)));
                params.add(new FormData(STRING_KEY_DRAWING_NAMES, new StringDataPart(i + "")));
                params.add(new FormData(STRING_KEY_DRAWING_TITLE, new StringDataPart(drawingFragment.getCurrentPercent() + "%")));
                params.add(new FormData(STRING_KEY_DRAWING_TIMES, new StringDataPart(drawingFragment.getTotalDuration() + "")));
            }
        };

        // This path builds its request directly, so it opens the same wait dialog itself before
        // queueing.
        baseActivity.showProgressDialog(new UniversalFeedbackDialog(baseActivity).setLayoutResource(R.layout.dialog_wait_for_response).changeText(R.id.DWR_action_type, R.string.submit_data));

        // Binds the LoginOnAuthFailure handler to this multipart request, the same way post and
        // get do.
        multipartRequest.allowAuthenticationByCookie(new LoginOnAuthFailure(baseActivity, multipartRequest));
        AppQueue.getInstance(baseActivity).addToRequestQueue(multipartRequest);
    }

    /**
     * Sends form parts built by the caller to a URL the caller gives. getByteData returns the same
     * fileParams list, not a copy, so the body holds whatever the list contains when the request
     * reads it.
     */
    public static void sendRecordingResults(String requestUrl, final BaseActivity baseActivity, final List<FormData> fileParams, IResponseSuccessListener<Status<String>, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {

        RequestInfo requestInfo = RequestInfo.url(requestUrl);

        UnOrderedVolleyMultipartRequest<Status<String>, RequestInfo> multipartRequest = new UnOrderedVolleyMultipartRequest<Status<String>, RequestInfo>(requestInfo, new TypeToken<Status<String>>() {
        }.getType(), Headers.getWithCookie(baseActivity), responseListener, errorListener) {
            @Override
            protected List<FormData> getByteData() throws AuthFailureError {
                return fileParams;
            }
        };

        baseActivity.showProgressDialog(new UniversalFeedbackDialog(baseActivity).setLayoutResource(R.layout.dialog_wait_for_response).changeText(R.id.DWR_action_type, R.string.submit_data));
        multipartRequest.allowAuthenticationByCookie(new LoginOnAuthFailure(baseActivity, multipartRequest));

        AppQueue.getInstance(baseActivity).addToRequestQueue(multipartRequest);
    }

    /**
     * The tapping data is the whole body, sent with the cookie headers.
     */
    public static void sendTappingsShowingProgress(BaseActivity context, TappingData tappingData, IResponseSuccessListener<Status<String>, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {
        RequestInfo requestInfo = RequestInfo.url("https://health-api.example/als/api/tasks/tappingTests");
        postShowingProgressDialog(Request.Method.POST, requestInfo, context, new TypeToken<Status<String>>() {
        }.getType(), tappingData, Headers.getWithCookie(context), responseListener, errorListener);
    }

    /**
     * The caller gives the URI. The reply is typed as Volley's Response class rather than a Status
     * model.
     */
    public static void sendLimbData(BaseActivity context, String uri, IncludePhoneMultiData<LimbSensorsData> data, IResponseSuccessListener<Response, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {
        RequestInfo requestInfo = RequestInfo.url(uri);
        postShowingProgressDialog(Request.Method.POST, requestInfo, context, new TypeToken<Response>() {
        }.getType(), data, Headers.getWithCookie(context), responseListener, errorListener);
    }

    /**
     * Sends without a dialog, so a plain Context is enough; the reply is parsed as a bare Object.
     */
    public static void sendArmLiftOldResult(Context context, ArmLiftResult armLiftResult, IResponseSuccessListener<Object, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {
        RequestInfo requestInfo = RequestInfo.url("https://health-api.example/als/api/tasks/armLiftTests");
        post(Request.Method.POST, requestInfo, context, new TypeToken<Object>() {
        }.getType(), armLiftResult, Headers.getWithCookie(context), responseListener, errorListener);
    }

    /**
     * Same shape as sendArmLiftOldResult, but for walking results at the step-tests endpoint.
     */
    public static void sendWalkingOldResult(Context context, WalkingResult walkingResult, IResponseSuccessListener<Object, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {
        RequestInfo requestInfo = RequestInfo.url("https://health-api.example/als/api/tasks/stepTests");
        post(Request.Method.POST, requestInfo, context, new TypeToken<Object>() {
        }.getType(), walkingResult, Headers.getWithCookie(context), responseListener, errorListener);
    }

    /**
     * Posts an empty new Object() as the body and shows no dialog, even though the signature takes
     * a BaseActivity. The reply is a list of QuestionStatus.
     */
    public static void getQuestionsVisibility(BaseActivity context, IResponseSuccessListener<List<QuestionStatus>, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {
        RequestInfo requestInfo = RequestInfo.url("https://health-api.example/als/api/tasks/questionnaires/visibility");
        post(Request.Method.POST, requestInfo, context, new TypeToken<List<QuestionStatus>>() {
        }.getType(), new Object(), Headers.getWithCookie(context), responseListener, errorListener);
    }

    /**
     * All answers go out together as one AnswersBatch body with the cookie headers.
     */
    public static void sendQuestionnaireResult(BaseActivity context, AnswersBatch answersBatch, IResponseSuccessListener<Status<String>, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {
        RequestInfo requestInfo = RequestInfo.url("https://health-api.example/als/api/tasks/questionnaires");
        postShowingProgressDialog(Request.Method.POST, requestInfo, context, new TypeToken<Status<String>>() {
        }.getType(), answersBatch, Headers.getWithCookie(context), responseListener, errorListener);
    }

    /**
     * Passes a null body, unlike getQuestionsVisibility, which sends an empty object.
     */
    public static void resetQuestionsShowingProgress(BaseActivity context, IResponseSuccessListener<Status<String>, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {
        RequestInfo requestInfo = RequestInfo.url("https://health-api.example/als/api/tasks/questionnaires/visibility/reset");
        postShowingProgressDialog(Request.Method.POST, requestInfo, context, new TypeToken<Status<String>>() {
        }.getType(), null, Headers.getWithCookie(context), responseListener, errorListener);
    }

    /**
     * Uses default headers rather than cookie headers, as login and first registration do.
     */
    public static void sendSMSAboutResetPassword(BaseActivity context, Phone phone, IResponseSuccessListener<Status<String>, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {
        RequestInfo requestInfo = RequestInfo.url("https://health-api.example/als/api/forgotPassword/sendSms");
        postShowingProgressDialog(Request.Method.POST, requestInfo, context, new TypeToken<Status<String>>() {
        }.getType(), phone, Headers.getDefault(), responseListener, errorListener);
    }

    /**
     * Posts the PhonePasswordSet with default headers, the same way sendSMSAboutResetPassword
     * sends the Phone.
     */
    public static void updatePassword(BaseActivity context, PhonePasswordSet phonePasswordSet, IResponseSuccessListener<Status<String>, RequestInfo> responseListener, IResponseErrorListener<RequestInfo> errorListener) {
        RequestInfo requestInfo = RequestInfo.url("https://health-api.example/als/api/forgotPassword/updatePassword");
        postShowingProgressDialog(Request.Method.POST, requestInfo, context, new TypeToken<Status<String>>() {
        }.getType(), phonePasswordSet, Headers.getDefault(), responseListener, errorListener);
    }
}
