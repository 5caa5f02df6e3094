/*
 * Runs the SDK context operations (initialization, server URL resolution, login, EULA, settings,
 * pinning checks, console calls and P2P channel fetches), mostly as background requests. A typical
 * public method first checks cheap preconditions on the caller's thread and throws from there. It
 * then submits an SDKContextCallable that runs a task or message, turns failure result codes into
 * LanriLorSDKException status codes, and returns a pair of the caller's request type and a payload
 * for the ResultCallback. The shared SDKDataModel carries state between calls: resolveServerUrl
 * stores the host and group ID that authentication, EULA, settings and server status calls read
 * later. Many operations refuse to run while the SDKContext is IDLE, the state from which
 * initialize2 performs its init calls.
 */
package com.lanrilor.sdk.context.awsdkcontext;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.lanrilor.certpinning.PinningSettings;
import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.core.Constants2;
import com.lanrilor.core.task.TaskResult;
import com.lanrilor.crypto.CryptoStore;
import com.lanrilor.login.AuthenticationResponse;
import com.lanrilor.login.Credentials2;
import com.lanrilor.login.net.AcceptEulaMessage;
import com.lanrilor.login.net.CheckEulaMessage;
import com.lanrilor.login.net.FetchEulaMessage;
import com.lanrilor.login.net.ValidateGroupIdMessage;
import com.lanrilor.login.tasks.AcceptEulaTask;
import com.lanrilor.login.tasks.AppSettingsFetchTask;
import com.lanrilor.login.tasks.EmailDomainDiscoverTask;
import com.lanrilor.login.tasks.FetchEulaTask;
import com.lanrilor.login.tasks.ServerResolutionTask;
import com.lanrilor.login.tasks.ServerStatusTask;
import com.lanrilor.login.tasks.SsoRegistrationTask;
import com.lanrilor.login.tasks.ValidateCredentialsTask;
import com.lanrilor.login.tasks.ValidateGroupIdTask;
import com.lanrilor.login.ui.settings.message.SupportSettingsMessage;
import com.lanrilor.login.ui.settings.message.UnEnrollConsoleMessage;
import com.lanrilor.net.AppStatus;
import com.lanrilor.net.AppStatusInfo;
import com.lanrilor.net.BaseMessage;
import com.lanrilor.net.HMACHeader;
import com.lanrilor.net.MDMStatusV1Message;
import com.lanrilor.net.UserInformationMessage;
import com.lanrilor.net.securechannel.SecureMessage;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKManager;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.configuration.AppStatusHelper;
import com.lanrilor.sdk.configuration.ConfigSource;
import com.lanrilor.sdk.configuration.EnrollmentStatusUtil;
import com.lanrilor.sdk.configuration.SdkSettingsTask;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SDKContextException;
import com.lanrilor.sdk.context.SDKContextImpl;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.SdkPreferenceMigrator;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.sdk.context.awsdkcontext.lifecycle.DestroyPolicy;
import com.lanrilor.sdk.emm.AppEMMStatus;
import com.lanrilor.sdk.emm.AppEmmStatusChecker;
import com.lanrilor.sdk.emm.State;
import com.lanrilor.sdk.p2p.ChannelRegistry;
import com.lanrilor.sdk.p2p.P2PChannel;
import com.lanrilor.sdk.p2p.TimeoutPolicy;
import com.lanrilor.sdk.p2p.TimeoutPolicyProvider;
import com.lanrilor.util.ArrayUtils;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.NetworkUtility;
import com.lanrilor.util.SecureChannelConfig;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.List;

/**
 * Starts SDK context operations.
 *
 * It will accept the request and perform the operation in a background thread and
 * on end of the operation would delegate the callback to the client.
 *
 * The operations cover:
 *
 * <ul>
 *     <li>Login operations (Login/Eula/ValidateEmail/server resolution).</li>
 *     <li>SDK/App settings.</li>
 *     <li>Certificate pinning.</li>
 *     <li>Initialization and enrollment process.</li>
 *     <li>P2P operations.</li>
 * </ul>
 *
 */

public class SdkContextController
{
    /**
     * Shared by every submitted task. Background calls read the host, group ID and HMAC token from
     * it and write results such as EULA state, settings, email and framework version back into it.
     */
    private SDKDataModel dataModel;

    /**
     * SdkContextHolder must already hold an SDKContext with an Android context when the controller
     * is built, because the data model is created from that context here.
     */
    public SdkContextController()
    {
        dataModel = new SDKDataModelImpl(SdkContextHolder.getSdkContext().getContext());
    }

    /**
     * Authenticate user by contacting the server.
     *
     * @param requestType  The request type. (identifier)
     * @param authRequest  {@link AuthRequest} encapsulates the request parameters.
     * @param listener     The result back with the data.
     * @throws LanriLorSDKException
     */
    public void authenticateUser(final int requestType, final AuthRequest authRequest, final ResultCallback listener) throws LanriLorSDKException
    {
        // The host is checked on the caller's thread, so a missing server URL fails at once with
        // an exception instead of going through the callback. resolveServerUrl is the method here
        // that stores the host.
        String hostUrl = dataModel.getHost();
        if (TextUtils.isEmpty(hostUrl))
        {
            throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_MANAGER_SERVER_URL_MUST_VALIDATE);
        }

        // Everything inside call() runs on the task the callable is submitted to. Exceptions
        // thrown there belong to the submitted request, not to the caller of authenticateUser.
        SDKContextCallable.submit(new SDKContextCallable(listener)
        {
            @Override
            public Pair<Integer, Object> call() throws Exception
            {
                // The passcode requirement is read when the task runs, not when it is submitted,
                // so a change made in between is honoured.
                boolean passcodeEnabled = dataModel.isPasscodeRequired();

                Context ctx = SdkContextHolder.getSdkContext().getContext();
                // The group ID is sent only after the first-time initialization flag is cleared.
                // For example, with the flag set and a stored group ID, an empty string is passed
                // to the credentials task instead.
                String groupId = dataModel.isFirstTimeInitialized() ? "" : dataModel.getGroupId();
                ValidateCredentialsTask validateCredentialsTask = new ValidateCredentialsTask(ctx,authRequest.config, authRequest.getMode(),
                        dataModel.getHost(),
                        groupId,
                        passcodeEnabled);

                // execute() runs the validation synchronously on the worker thread and returns a
                // TaskResult whose code and payload drive the branches below.
                TaskResult result = validateCredentialsTask.execute();
                // The payload is captured before the success test because the failure branch below
                // reuses it as the authentication status code.
                Object response = result.getPayload();

                if (result.isSuccess())
                {
                    return toPair(requestType, result.getPayload());
                }
                else
                {
                    // Failure codes 1, 58 and 73 map to no network, server communication failure
                    // and certificate pinning failure. Any other code falls through to the status
                    // carried in the payload.
                    if(result.getCode() == 1)
                    {
                        throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NO_NETWORK);
                    }
                    else if (result.getCode() == 58)
                    {
                        throw new LanriLorSDKException(SDKStatusCode.SDK_SERVER_COMMUNICATION_FAILED);
                    }
                    else if (result.getCode() == 73)
                    {
                        throw new LanriLorSDKException(SDKStatusCode.SDK_CERT_PINNING_FAILED);
                    }
                    else
                    {
                        // For the remaining failures the payload is cast to AuthStatusCode. A
                        // payload of another type would end the request with a ClassCastException
                        // instead of an SDK exception.
                        AuthenticationResponse.AuthStatusCode responseCode = (AuthenticationResponse.AuthStatusCode) response;
                        SharedPreferences sharedPreferences = SdkContextHolder.getSdkContext().getPreferences();
                        // The stored internal-error flag only changes the outcome together with
                        // UNKNOWN_ERROR. With the flag true and UNKNOWN_ERROR, the caller sees
                        // SDK_UDID_UPGRADE_ERROR. With the flag false, the same code goes through
                        // toException.
                        if (sharedPreferences.getBoolean("MDMEnrollmentInternalServerError", false) && responseCode == AuthenticationResponse.AuthStatusCode.UNKNOWN_ERROR)
                        {
                            throw new LanriLorSDKException(SDKStatusCode.SDK_UDID_UPGRADE_ERROR);
                        }
                        LanriLorSDKException sdkException = AuthenticationResponse.AuthStatusCode.toException(responseCode);
                        throw sdkException;
                    }
                }
            }
        });
    }

    /**
     * Will validate the email by connecting to the server.
     *
     * @param callback - the callback object that will receive requestType and the task result
     *
     * @throws LanriLorSDKException
     */
    public void validateEmail(final int requestType, final String email, final ResultCallback callback) throws LanriLorSDKException
    {
        // The IDLE check runs synchronously, so an uninitialized context fails on the caller's
        // thread before any network work is queued.
        if (SdkContextHolder.getSdkContext().getState() == SDKContext.State.IDLE)
            throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_MANAGER_MUST_INIT_FIRST);

        SDKContextCallable.submit(new SDKContextCallable(callback)
        {
            @Override
            public Pair<Integer, Object> call() throws Exception
            {
                TaskResult result = new EmailDomainDiscoverTask(SdkContextHolder.getSdkContext().getContext(), email)
                        .execute();
                // Only failure code 1 is reported as no network. Every other failure, whatever its
                // cause, is reported as an invalid email.
                if(result.isSuccess())
                    return toPair(requestType, result.getPayload());
                else
                    if(result.getCode() == 1)
                    {
                        throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NO_NETWORK);
                    }
                    else
                    {
                        throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_EMAIL_NOT_VALID);
                    }
            }
        });
    }

    /**
     * Accept User EULA.
     * @param requestType
     * @param userId
     * @param callback
     * @throws LanriLorSDKException
     */
    public void acceptEula(final int requestType, final long userId, final ResultCallback callback) throws LanriLorSDKException
    {
        // Both the initialization check and the host check precede submission, so either failure
        // is thrown directly to the caller.
        if (SdkContextHolder.getSdkContext().getState() == SDKContext.State.IDLE)
            throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_MANAGER_MUST_INIT_FIRST);

        String hostUrl = dataModel.getHost();
        if (TextUtils.isEmpty(hostUrl))
        {
            throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_MANAGER_SERVER_URL_MUST_VALIDATE);
        }

        SDKContextCallable.submit(new SDKContextCallable(callback)
        {
            @Override
            public Pair<Integer, Object> call() throws Exception
            {
                // The message is built inside the worker, so the host and HMAC token are those
                // held by the data model when the task runs. The package name and device UID come
                // from the stored context.
                AcceptEulaTask task = new AcceptEulaTask(SdkContextHolder.getSdkContext().getContext(), new AcceptEulaMessage("",
                        SdkContextHolder.getSdkContext().getContext().getPackageName().toString(),
                        dataModel.getHost(),
                        LanriLorDevice.getAwDeviceUid(SdkContextHolder.getSdkContext().getContext()),
                        userId,
                        dataModel.getApplicationHmacToken()));

                TaskResult result = task.execute();
                // Only a successful accept clears the EULA-required flag. Failures map code 1 to
                // no network and everything else to SDK_CONTEXT_ACCEPT_EULA_FAILED, leaving the
                // flag unchanged.
                if(result.isSuccess())
                {
                    dataModel.setEulaRequired(false);
                    // The payload is converted with toString, so the callback always receives a
                    // String on success.
                    return toPair(requestType, result.getPayload().toString());
                }
                else
                    if(result.getCode() == 1)
                    {
                        throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NO_NETWORK);
                    }
                    else
                    {
                        throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_ACCEPT_EULA_FAILED);
                    }

            }
        });
    }

    /**
     * Check user EULA. It will receive the EULA content, or null if no EULA is set.
     *
     * @param requestType
     * @param callback
     * @throws LanriLorSDKException
     */
    public void checkEula(final int requestType, final ResultCallback callback) throws LanriLorSDKException
    {
        if (SdkContextHolder.getSdkContext().getState() == SDKContext.State.IDLE)
            throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_MANAGER_MUST_INIT_FIRST);

        String hostUrl = dataModel.getHost();
        if (TextUtils.isEmpty(hostUrl))
        {
            throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_MANAGER_SERVER_URL_MUST_VALIDATE);
        }

        SDKContextCallable.submit(new SDKContextCallable(callback)
        {
            @Override
            public Pair<Integer, Object> call() throws Exception
            {

                // The task receives a check message and a fetch message built from the same
                // package name, host, device UID and HMAC token.
                FetchEulaTask task = new FetchEulaTask(SdkContextHolder.getSdkContext().getContext(),
                        new CheckEulaMessage("",
                        SdkContextHolder.getSdkContext().getContext().getPackageName().toString(),
                        dataModel.getHost(),
                        LanriLorDevice.getAwDeviceUid(SdkContextHolder.getSdkContext().getContext()),
                        dataModel.getApplicationHmacToken()),
                        new FetchEulaMessage("",
                                SdkContextHolder.getSdkContext().getContext().getPackageName().toString(),
                                dataModel.getHost(),
                                LanriLorDevice.getAwDeviceUid(SdkContextHolder.getSdkContext().getContext()),
                                dataModel.getApplicationHmacToken()));

                TaskResult result = task.execute();
                if(result.isSuccess())
                {
                    // A successful result can still carry a code, and the code separates the two
                    // success outcomes handled below.
                    int code = result.getCode();
                    // 54: no EULA is set
                    if(code != 54)
                    {
                        dataModel.setEulaResponse((FetchEulaMessage.EulaContent) result.getPayload());
                        dataModel.setEulaRequired(true);
                    }
                    // The check time is recorded for both success outcomes. Failed checks leave it
                    // unchanged.
                    dataModel.setLastEulaCheckTime();
                    // The callback gets null for code 54 and the fetched content otherwise. For
                    // example, a success with code 54 returns null and leaves the previously
                    // stored EULA content and required flag as they were.
                    return toPair(requestType, result.getCode() == 54 ? null : (FetchEulaMessage.EulaContent) result.getPayload());
                }
                else
                    if(result.getCode() == 1)
                    {
                        // Failure code 1 means no network. Any other failure is reported as a EULA
                        // fetch failure.
                        throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NO_NETWORK);
                    }
                    else
                    {
                        throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_EULA_FETCH_FAILED);
                    }
            }
        });
    }

    /**
     * Configure SDK.  The result will be a reference to the SDKContext.
     *
     * @param requestType
     * @param skipAhChecks
     * @param settingsRequest
     * @param callback
     */
    public void configureSdk(final int requestType, final boolean skipAhChecks, final SettingsRequest settingsRequest, final ResultCallback callback)
    {
        // configureSdk performs no checks before submission, so even its precondition failures are
        // raised inside the background call.
        SDKContextCallable.submit(new SDKContextCallable(callback)
        {
            @Override
            public void onSuccess(Pair<Integer, Object> data)
            {
                // The CONFIGURED state is set after the base success handling has run, and only on
                // the success path. A failed configuration leaves the state unchanged.
                super.onSuccess(data);
                SDKContextImpl sdkContext = (SDKContextImpl) SdkContextHolder.getSdkContext();
                sdkContext.setState(SDKContext.State.CONFIGURED);
            }

            @Override
            public Pair<Integer, Object> call() throws Exception
            {
                // These are the same initialization and host checks other methods make before
                // submitting, but here they run in the worker and end the request from there.
                if (SdkContextHolder.getSdkContext().getState() == SDKContext.State.IDLE)
                    throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_MANAGER_MUST_INIT_FIRST);

                String hostUrl = dataModel.getHost();
                if (TextUtils.isEmpty(hostUrl))
                    throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_MANAGER_SERVER_URL_MUST_VALIDATE);

                String package_name = SdkContextHolder.getSdkContext().getContext().getPackageName();
                // SDK settings come first, with storeSettings true, and app settings second.
                // skipAhChecks is passed to both as their initSdk flag. A failed SDK fetch is
                // ignored when the request is not required, but a failed app fetch always ends the
                // request.
                fetchSdkSettings(settingsRequest, skipAhChecks, package_name, true);
                fetchAppSettings(settingsRequest, skipAhChecks);
                // The result payload is the shared SDKContext itself rather than the downloaded
                // settings, which are already stored in the data model.
                return toPair(requestType, SdkContextHolder.getSdkContext());
            }
        });
    }

    /**
     * Fetches SDK settings from server and store them in the secured storage.
     * On failure, it will ignore any errors if the request is not required.
     * @param sdkRequest - the request configuration to fetch the settings
     * @param initSdk - flag passed on to the settings task.
     * @throws LanriLorSDKException - an exception is thrown if the request is required and settings fetch fails.
     */
    void fetchSdkSettings(SettingsRequest sdkRequest, boolean initSdk, String package_name, boolean storeSettings) throws LanriLorSDKException
    {
        AppLogger.verboseWithTag("AWSdkContext", "SITHFetching SDK settings");
        // The settings task runs synchronously on the calling thread, keyed by the request's UID
        // and the given package name.
        TaskResult result = new SdkSettingsTask(SdkContextHolder.getSdkContext().getContext(), initSdk, sdkRequest.getUid(), package_name).execute();
        if (result.isSuccess())
        {
            AppLogger.debugWithTag("AWSdkContext", "SITHFetching SDK Setting successful");
            String sdkSettings = result.getPayload().toString();
            // Settings are stored only when three things hold: the payload is non-empty, it does
            // not equal "Unable to fetch settings" ignoring case, and storeSettings is true. For
            // example, a payload of "UNABLE TO FETCH SETTINGS" is skipped even though the task
            // succeeded.
            if(!TextUtils.isEmpty(sdkSettings) && !"Unable to fetch settings".equalsIgnoreCase(sdkSettings) && storeSettings)
                dataModel.setSdkSettings(sdkSettings);

        }
        else if(sdkRequest.isRequired())
        {
            // Failures surface only for required requests: code 1 becomes no network and any other
            // code becomes the SDK settings error. An optional request fails silently.
            if(result.getCode() == 1)
            {
                throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NO_NETWORK);
            }
            else
            {
                throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NOT_ABLE_TO_FETCH_SDK_SETTING);
            }
        }
    }

    /**
     * fetches app settings from server and store them in the secured storage.
     * @param appRequest - the request configuration to fetch the settings
     * @param initSdk - flag passed on to the settings task.
     * @throws LanriLorSDKException - an exception is thrown if settings fetch fails.
     */
    void fetchAppSettings(SettingsRequest appRequest, boolean initSdk) throws LanriLorSDKException
    {
        AppLogger.verboseWithTag("AWSdkContext", "SITHFetching app settings");
        // App settings use the request's server URL and group ID rather than the data model's
        // stored host.
        TaskResult result = new AppSettingsFetchTask(SdkContextHolder.getSdkContext().getContext(), appRequest.getServerUrl(), appRequest.getGroupId(), initSdk).execute();
        if (result.isSuccess())
        {
            AppLogger.debugWithTag("AWSdkContext", "SITHFetching App Setting successful");
            String appSettings = result.getPayload().toString();
            // The flag is true when nothing should be stored. For example, code 33 or a payload of
            // "unable to fetch settings" keeps the previously stored app settings, while any other
            // successful payload replaces them.
            boolean saveSettings = result.getCode() == 33 || "Unable to fetch settings".equalsIgnoreCase(appSettings);
            if (!saveSettings)
                dataModel.setAppSettings(appSettings);
        }
        else if (result.getCode() == 1)
        {
            // Unlike the SDK settings fetch, this failure path ignores isRequired: code 1 becomes
            // no network and every other failure becomes the app setting error.
            throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NO_NETWORK);
        }
        else
        {
            throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NOT_ABLE_TO_FETCH_APP_SETTING);
        }
    }

    /**
     * This function calls for fetching pins from the auto-discovery trust manager service
     * @param requestType
     * @param context
     * @param url
     * @param listener
     * @throws LanriLorSDKException
     */
    public void fetchPinsFromAutoDiscovery(final int requestType, final Context context, final String url, final ResultCallback listener)  throws LanriLorSDKException{
        // The initialization check and the argument check both run on the caller's thread before
        // anything is queued.
        if(SdkContextHolder.getSdkContext().getState() == SDKContext.State.IDLE)
        {
            throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_MANAGER_MUST_INIT_FIRST);
        }
        if(TextUtils.isEmpty(url) || context == null || listener == null){
            throw new LanriLorSDKException(SDKStatusCode.SDK_RES_INVALID_ARGUMENT);
        }
        SDKContextCallable.submit(new SDKContextCallable(listener){
            @Override
            public Pair<Integer, Object> call() throws LanriLorSDKException {

                // Connectivity is tested in the worker, so a lost network is reported through the
                // submitted request rather than thrown to the caller.
                if (!NetworkUtility.isNetworkConnected(context))
                {
                    throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NO_NETWORK);
                }

                PinningSettings certPinningSetting = SdkContextHolder.getSdkContext().getPinningSettings();
                AppLogger.debugWithTag("AWSdkContext", "fetching pins from auto-discovery");

                // The outcome depends only on the pinning settings flag: false fails with
                // SDK_CERT_PINNING_FAILED, true returns Boolean.TRUE.
                if(!certPinningSetting.getFlag())
                {
                    AppLogger.errorWithTag("AWSdkContext", "fetching initial pins from trust service failed");
                    throw new LanriLorSDKException(SDKStatusCode.SDK_CERT_PINNING_FAILED);
                }
                return toPair(requestType, Boolean.TRUE);
            }
        });
    }

    /**
     * Fetches information using the p2p channel registered for the given channel name.
     *
     * @param requestType   The request type to denote information about the request context.
     *                      This is returned back to the caller, so that they can assign to specific
     *                      events.
     * @param context       The context of the calling application.
     * @param resultCallback    A {@see ResultCallback} stub.
     * @param channelName   The name of the channel. This needs to be registered in the {@see ChannelRegistry}
     * @throws LanriLorSDKException    An argument exception, if given the wrong type of context.
     */
    public void fetchP2PDetails(final int requestType, final Context context, final ResultCallback resultCallback,
                                final String channelName) throws LanriLorSDKException
    {
        // get the max retry for establishing the connection.
        int attempts = TimeoutPolicyProvider.getPolicy(context).getRetryCount(channelName);
        // The retry count comes from the channel's timeout policy, and no selectors are passed, so
        // the channel is queried with null selectors.
        fetchP2PDetailsAsync(requestType, context, resultCallback, channelName, attempts, null);
    }

    /**
     * Fetches the details from the p2p channel in a background thread.
     *
     * @param requestType   The request type associated with the call
     * @param context       The context provided by the app
     * @param resultCallback    The result back
     * @param channelName   The channel name for the user.
     * @param attempt       The max number of retries for the service request.
     * @param selectors     The passed in parameters to be used to fetch the clients details and reply back
     * @throws LanriLorSDKException
     * @return the future that can be cancelled once timeout has been reached.
     */
    public app.taskqueue.TaskFuture<Pair<Integer, Object>> fetchP2PDetailsAsync(
                                                            final int requestType,
                                                            final Context context,
                                                            final ResultCallback resultCallback,
                                                            final String channelName,
                                                            final int attempt,
                                                            final String[] selectors) throws LanriLorSDKException
    {
        // The context must also implement ChannelRegistry, because channels are looked up through
        // it. Any other context is rejected before submission.
        if (!(context instanceof ChannelRegistry))
        {
            throw new LanriLorSDKException(SDKStatusCode.SDK_RES_INVALID_ARGUMENT);
        }

        // submitNamed returns a future for the task, named for the P2P query, which the caller can
        // cancel once its own timeout is reached.
        return SDKContextCallable.submitNamed(new SDKContextCallable(resultCallback)
        {
            @Override
            public Pair<Integer, Object> call() throws Exception
            {
                // The channel and the timeout policy are both looked up on the worker thread at
                // run time, not when the request is submitted.
                P2PChannel channel = ((ChannelRegistry) context).getChannel(channelName);
                TimeoutPolicy provider = TimeoutPolicyProvider.getPolicy(context);

                if (channel != null)
                {
                    // The blocking request uses the policy's timeout and time unit for this
                    // channel together with the given attempt count and selectors.
                    channel.requestDataBlocking(provider.getTimeout(channelName), provider.getTimeUnit(channelName), attempt, selectors);
                }
                // The payload is the channel object itself. When no channel is registered under
                // the name it is null and no request was made.
                return toPair(requestType, (Object) channel);
            }
        }, "fetchDetailsFromP2PChannelUsingQuery");
    }

    /**
     * Fetches the details from the p2p channel on the calling thread.
     *
     * @param context
     * @param channelName
     * @param attempts
     * @param params
     * @return true if the request completes successfully, else false.
     */
    public boolean fetchP2PDetailsSynchronous(Context context, String channelName, int attempts, String[] params) throws LanriLorSDKException
    {
        // This is the same ChannelRegistry precondition as the asynchronous variant, but here it
        // is the only exception that reaches the caller.
        if (!(context instanceof ChannelRegistry))
        {
            throw new LanriLorSDKException(SDKStatusCode.SDK_RES_INVALID_ARGUMENT);
        }
        else
        {
            try
            {
                P2PChannel channel = ((ChannelRegistry) context).getChannel(channelName);
                TimeoutPolicy provider = TimeoutPolicyProvider.getPolicy(context);

                if (channel != null)
                {
                    // The call blocks the current thread until the channel's request completes or
                    // its timeout handling gives up. true is returned only if it returns normally.
                    channel.requestDataBlocking(provider.getTimeout(channelName), provider.getTimeUnit(channelName), attempts, params);
                    return true;
                }

                return false;

            }
            catch (Exception e)
            {
                // Every exception, including those from the lookup or the policy, is logged and
                // turned into false. Callers therefore cannot tell a failed request from an
                // unregistered channel.
                AppLogger.errorWithTag("AWSdkContext", "fetch from P2PChannelSynchronous failed ");
                return false;
            }
        }
    }

    /**
     * @description: reports the pinning override from the pinning settings, or false without network.
     *
     * @param requestType
     * @param context
     * @param pinnedUrl
     * @param certificateDer
     * @param callback
     * @throws LanriLorSDKException
     */
    public void checkCertPinned(final int requestType, final Context context, final String pinnedUrl, final byte[] certificateDer,
            final ResultCallback callback) throws LanriLorSDKException
    {
        // The initialization check and argument validation both run synchronously. An empty
        // certificate array or an empty URL is rejected with SDK_RES_INVALID_ARGUMENT.
        if(SdkContextHolder.getSdkContext().getState() == SDKContext.State.IDLE)
        {
            throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_MANAGER_MUST_INIT_FIRST);
        }

        if(TextUtils.isEmpty(pinnedUrl) || ArrayUtils.isEmpty(certificateDer) || context == null || callback == null)
        {
            throw new LanriLorSDKException(SDKStatusCode.SDK_RES_INVALID_ARGUMENT);
        }

        SDKContextCallable.submit(new SDKContextCallable(callback)
        {
            @Override
            public Pair<Integer, Object> call() throws LanriLorSDKException
            {
                // false is the default, so being offline gives a normal false result rather than a
                // no-network error.
                Boolean result = false;
                if (!NetworkUtility.isNetworkConnected(context))
                {
                     result = false;
                }
                else
                {
                    PinningSettings pinningSetting = SdkContextHolder.getSdkContext().getPinningSettings();
                    // When online, the result is the pinning settings' override flag as read when
                    // the task runs.
                    result = pinningSetting.getOverride();
                }

                return toPair(requestType, (Object) result);
            }
        });
    }

    /**
     * This function will call the checkstatus service to fetch the status of the console.
     *
     * @param requestType
     * @param callback
     */
    public void fetchServerStatus(final int requestType, final ResultCallback callback)
    {
        // No initialization or host check precedes this task, so it uses whatever host and group
        // ID the data model holds.
        SDKContextCallable.submit(new SDKContextCallable(callback)
        {
            @Override
            public Pair<Integer, Object> call() throws Exception
            {

                SDKContext sdkContext = SdkContextHolder.getSdkContext();

                // The status request is built from the stored host and group ID, the device UID
                // and the app's package name.
                ServerStatusTask task = new ServerStatusTask(sdkContext.getContext(),
                        dataModel.getHost(),
                        dataModel.getGroupId(),
                        LanriLorDevice.getAwDeviceUid(sdkContext.getContext()),
                        sdkContext.getContext().getPackageName());

                TaskResult result = task.execute();
                if (result.isSuccess())
                {
                    String consoleVersion = result.getPayload().toString();
                    // The payload is a nested pair. For example, a success with code 0 and payload
                    // v gives the callback Pair(requestType, Pair(0, v.toString())).
                    Pair<Integer, String> pair = new Pair<>(result.getCode(), consoleVersion);
                    return toPair(requestType, pair);
                }
                else
                {
                    // Failure code 1 means no network. Every other failure is a server
                    // communication failure.
                    if (result.getCode() == 1)
                    {
                        throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NO_NETWORK);
                    }
                    else
                    {
                        throw new LanriLorSDKException(SDKStatusCode.SDK_SERVER_COMMUNICATION_FAILED);
                    }
                }
            }
        });
    }

    /**
     * This function will fetch the support settings
     *
     * @param requestType
     * @param context
     * @param hostUrl
     * @param groupId
     * @param listener
     */
    public void sendSupportSettings(final int requestType, final Context context, final String hostUrl, final String groupId, final ResultCallback listener)
    {
        // All validation for this request happens inside the worker, so bad arguments reach the
        // caller only as a failed request, never as a synchronous exception.
        SDKContextCallable.submit(new SDKContextCallable(listener)
        {
            @Override
            public Pair<Integer, Object> call() throws LanriLorSDKException
            {
                // An IDLE context is reported as an invalid argument here, not as
                // SDK_CONTEXT_MANAGER_MUST_INIT_FIRST. For example, a valid host and group ID
                // still fail with SDK_RES_INVALID_ARGUMENT before initialization.
                if (TextUtils.isEmpty(hostUrl) || TextUtils.isEmpty(groupId) || context == null || listener == null || SdkContextHolder.getSdkContext().getState() == SDKContext.State.IDLE)
                    throw new LanriLorSDKException(SDKStatusCode.SDK_RES_INVALID_ARGUMENT);

                if (!NetworkUtility.isNetworkConnected(context))
                {
                    throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NO_NETWORK);
                }

                // A secure channel configuration is fetched or created for the context. A null or
                // unconfigured result stops the request before anything is sent.
                com.lanrilor.net.securechannel.SecureChannelConfig config = new SecureChannelConfig().getOrCreateSecureChannel(context);

                // Validate if the secure channel was successful
                if (config == null || !config.isConfigured())
                {
                    throw new LanriLorSDKException(SDKStatusCode.SDK_SERVER_COMMUNICATION_FAILED);
                }

                SupportSettingsMessage message = new SupportSettingsMessage(hostUrl, groupId);
                // The support settings message is wrapped in a SecureMessage built from the
                // channel configuration, and the wrapper is what gets sent.
                BaseMessage secureMessage = new SecureMessage(config, message);

                try
                {
                    // A malformed URL becomes a server communication failure. Any other exception
                    // from send leaves call() unchanged.
                    secureMessage.send();
                }
                catch (MalformedURLException ex)
                {
                    throw new LanriLorSDKException(SDKStatusCode.SDK_SERVER_COMMUNICATION_FAILED);
                }
                // Only HTTP 200 counts as success. Any other status fails with
                // SDK_SERVER_COMMUNICATION_FAILED.
                if (secureMessage.getResponseStatusCode() != HttpURLConnection.HTTP_OK)
                {
                    throw new LanriLorSDKException(SDKStatusCode.SDK_SERVER_COMMUNICATION_FAILED);
                }

                // The support info is read from the inner message object, not from the wrapper
                // that was sent.
                return toPair(requestType, message.getSupportInfo());
            }
        });
    }

    /**
     * Fetches the user's information from the console with an HMAC-signed request. It stores the
     * returned email in the data model when one is present and hands the user info to the
     * listener.
     */
    public void fetchUserInformation(final int requestType, final Context context, final String hostUrl,
                                     final long userId, final String groupId, final byte[] hmacToken,
                                     final ResultCallback listener)
    {
        SDKContextCallable.submit(new SDKContextCallable(listener)
        {
            @Override
            public Pair<Integer, Object> call() throws LanriLorSDKException
            {
                // These checks run inside the worker. An empty HMAC token, an empty host or an
                // IDLE context all fail as an invalid argument.
                if (TextUtils.isEmpty(hostUrl) || context == null || listener == null || ArrayUtils.isEmpty(hmacToken) || SdkContextHolder.getSdkContext().getState() == SDKContext.State.IDLE)
                    throw new LanriLorSDKException(SDKStatusCode.SDK_RES_INVALID_ARGUMENT);

                if (!NetworkUtility.isNetworkConnected(context))
                {
                    throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NO_NETWORK);
                }

                HMACHeader.Builder builder = new HMACHeader.Builder();
                builder.setBody(hmacToken);
                builder.setGroupId(context.getPackageName());
                builder.setDeviceUid(groupId);
                HMACHeader header = builder.build();

                // The message carries the user ID and host plus the header built above.
                UserInformationMessage message = new UserInformationMessage(userId, hostUrl, header);
                try
                {
                    message.send();
                }
                catch (MalformedURLException ex)
                {
                    throw new LanriLorSDKException(SDKStatusCode.SDK_SERVER_COMMUNICATION_FAILED);
                }
                // As with the other console messages, a malformed URL or a non-200 status is a
                // server communication failure.
                if (message.getResponseStatusCode() != HttpURLConnection.HTTP_OK)
                {
                    throw new LanriLorSDKException(SDKStatusCode.SDK_SERVER_COMMUNICATION_FAILED);
                }

                UserInformationMessage.UserInfo userInfo = message.getUserInfo();

                // An empty email in the response leaves any previously stored email unchanged.
                if (!TextUtils.isEmpty(userInfo.email))
                    dataModel.setEmail(userInfo.email);

                AppLogger.verboseWithTag("AWSdkContext", "SITHFetch user information success");
                return toPair(requestType, userInfo);
            }
        });
    }

    /**
     * Initialize is must method before utilized other function for any method.
     * It will initialize the SDK context with the given crypto, the given key, or the default setup.
     *
     * @throws LanriLorSDKException
     */
    public void initialize2(final ContextProvider provider) throws LanriLorSDKException
    {
        // initialize2 runs on the calling thread. initializeAsync runs the same code on a worker.
        SDKContext sdkContext = SdkContextHolder.getSdkContext();

        try
        {
            // Initialization runs only from IDLE. A context in any other state skips straight to
            // the identifier check below, so a repeated call is harmless if the first one
            // succeeded.
            if (sdkContext.getState() == SDKContext.State.IDLE)
            {
                AppLogger.infoWithTag("AWSdkContext", "initialize sdk context manager");
                // A crypto store takes precedence over a key, and a non-empty key over the plain
                // default init.
                if (provider.getCrypto() != null)
                {
                    sdkContext.initWithCrypto(provider.getContext(), provider.getCrypto());
                }
                else
                {
                    if (!ArrayUtils.isEmpty(provider.getKey()))
                    {
                        try
                        {
                            sdkContext.initWithKey(provider.getContext(), provider.getKey());
                        }
                        catch (SDKContextException ex)
                        {
                            // If key-based init throws SDKContextException, the context is
                            // initialized the default way instead, so this path cannot produce the
                            // decryption-specific status below.
                            sdkContext.init(provider.getContext());
                        }
                    }
                    else
                    {
                        sdkContext.init(provider.getContext());
                    }
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.errorWithTag("AWSdkContext", "Fatal error when initializing sdk " + e.getMessage());
            // A decryption failure raised by the crypto init or the default init becomes
            // SDK_INITIALIZE_FAILED_UNKNOWN_FORMAT. Every other exception becomes
            // SDK_CONTEXT_NOT_ABLE_TO_INITIALIZE.
            if (e instanceof SDKContextException && ((SDKContextException) e).getErrorCode() == SDKContextException.SDKErrorCode.SDK_DECRYPTION_FAILED)
               throw new LanriLorSDKException(SDKStatusCode.SDK_INITIALIZE_FAILED_UNKNOWN_FORMAT);

            throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NOT_ABLE_TO_INITIALIZE);
        }

        // an empty identifier after initialization means initialization did not succeed
        if(TextUtils.isEmpty(sdkContext.getSettings().getIdentifier()))
        {
             AppLogger.errorWithTag("AWSdkContext", "initialize() failed SDK_CONTEXT_NOT_ABLE_TO_INITIALIZE");
             // The context is destroyed with the initialization-error event before the exception
             // is thrown, so a failed initialization does not leave a half-set-up context behind.
             SdkContextHolder.getSdkContext().destroy(DestroyPolicy.Event.INITIALIZATION_ERROR);
             throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NOT_ABLE_TO_INITIALIZE);
        }
        AppLogger.debugWithTag("AWSdkContext", "initialize() success");
    }

    /**
     * Same as Initialize but will be performed in a background thread.
     *
     * @param provider
     * @param requestType
     * @param listener
     */
    public void initializeAsync(final ContextProvider provider, final int requestType, final ResultCallback listener)
    {
        SDKContextCallable.submit(new SDKContextCallable(listener)
        {
            @Override
            public Pair<Integer, Object> call() throws Exception
            {
                // Any exception from initialize2 ends the submitted request. On success the
                // payload is the shared SDKContext.
                initialize2(provider);
                return toPair(requestType, (Object) SdkContextHolder.getSdkContext());
            }
        });
    }

    /**
     * Initialize SDK.
     *
     * @param requestType
     * @param listener
     * @param context
     */
    public void initSdkManager(final int requestType, final ResultCallback listener, final Context context)
    {
        SDKContextCallable.submit(new SDKContextCallable(listener)
        {
            @Override
            public Pair<Integer, Object> call() throws Exception
            {
                try
                {
                    // SDKManager.init runs on the worker, and the manager it returns is the result
                    // payload.
                    SDKManager sdkManager = SDKManager.init(context);
                    return toPair(requestType, (Object) sdkManager);
                }
                catch (LanriLorSDKException e)
                {
                    // The exception is logged and rethrown unchanged, so the request fails with
                    // the original status code.
                    AppLogger.errorThrowable("AWSdkContext", "Error in sdk manager init.", e);
                    throw e;
                }
            }
        });
    }

    /**
     * Registers master HMAC by verification.
     *
     * @param requestType
     * @param context
     * @param applicationIdentifier
     * @param groupId
     * @param hostUrl
     * @param masterToken          master HMAC token.
     * @param deviceUid            UID of the device.
     * @param listener
     */
    public void registerMasterHmac(final int requestType, final Context context, final String applicationIdentifier, final String groupId, final String hostUrl, final byte[] masterToken, final String deviceUid, final ResultCallback listener)
    {
        // No arguments or context state are checked. The task receives them exactly as given.
        SDKContextCallable.submit(new SDKContextCallable(listener)
        {
            @Override
            public Pair<Integer, Object> call() throws Exception
            {
                com.lanrilor.login.tasks.ValidateMasterHmacTask taskManager = new com.lanrilor.login.tasks.ValidateMasterHmacTask(context,
                        applicationIdentifier,
                        groupId,
                        hostUrl,
                        masterToken,
                        deviceUid);

                TaskResult result = taskManager.execute();
                if (result.isSuccess())
                {
                    // On success the payload is converted to a String. Failure code 1 means no
                    // network, and any other code means the master HMAC registration failed.
                    return toPair(requestType, result.getPayload().toString());
                }
                else
                {
                    if(result.getCode() == 1)
                    {
                        throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NO_NETWORK);
                    }
                    else
                    {
                        throw new LanriLorSDKException(SDKStatusCode.SDK_MASTER_HMAC_REGISTER_FAILED);
                    }
                }

            }
        });
    }


    /**
     * Registers for SSO.
     *
     * @param requestType
     * @param listener
     * @throws LanriLorSDKException
     */
    public void registerSso(final int requestType, final ResultCallback listener) throws LanriLorSDKException
    {
        // The initialization check is synchronous. The registration task needs only the stored
        // Android context.
        if (SdkContextHolder.getSdkContext().getState() == SDKContext.State.IDLE)
            throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_MANAGER_MUST_INIT_FIRST);

        SDKContextCallable.submit(new SDKContextCallable(listener)
        {

            @Override
            public Pair<Integer, Object> call() throws Exception
            {
                SsoRegistrationTask registrationTask = new SsoRegistrationTask(SdkContextHolder.getSdkContext().getContext());
                TaskResult result = registrationTask.execute();
                // Success yields an empty string payload. Any failure, including a lost network,
                // is reported as SDK_CONTEXT_SSO_REGISTER_FAILED because the result code is not
                // examined.
                if (result.isSuccess())
                {
                    return toPair(requestType, "");
                }
                else
                {
                    throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_SSO_REGISTER_FAILED);
                }
            }
        });
    }

    /**
     * This function will call fetch the status of the console.
     * This task will execute the check status task.
     *
     * @param requestType
     * @param context
     * @param groupId
     * @param uid
     * @param listener
     * @throws LanriLorSDKException
     */
    public void checkConsoleStatus(final int requestType, final Context context, final String groupId, final String uid, final ResultCallback listener)
            throws LanriLorSDKException
    {
        // Argument checks run on the caller's thread, but this method does not check whether the
        // context is IDLE.
        if(TextUtils.isEmpty(groupId) || TextUtils.isEmpty(uid) || context == null || listener == null)
            throw new LanriLorSDKException(SDKStatusCode.SDK_RES_INVALID_ARGUMENT);

        SDKContextCallable.submit(new SDKContextCallable(listener)
        {
            @Override
            public Pair<Integer, Object> call() throws LanriLorSDKException
            {
                // Connectivity is tested when the task runs, so going offline after submission is
                // still reported as no network.
                if (!NetworkUtility.isNetworkConnected(context))
                {
                    throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NO_NETWORK);
                }

                MDMStatusV1Message.Response response;
                try
                {
                    // The status is fetched with an empty first argument and the given group ID.
                    // The uid parameter is checked above but not passed here.
                    response = EnrollmentStatusUtil.fetchStatusResponse("", groupId, context);
                    // App status is consulted only for an enrolled device with app status enabled.
                    // For example, an enrolled device whose app status is AppNotSupported fails
                    // with SDK_APP_NOT_SUPPORTED.
                    if (response != null && response.enrollmentStatus == MDMStatusV1Message.Response.EnrollmentStatus.Enrolled)
                    {
                        if (AppStatusHelper.isAppStatusEnabled())
                        {
                            AppStatusInfo info = AppStatusHelper.fetchAppStatus();
                            if (info != null && info.getAppStatus() == AppStatus.AppNotSupported)
                            {
                                throw new LanriLorSDKException(SDKStatusCode.SDK_APP_NOT_SUPPORTED);
                            }
                        }
                    }
                    else
                    {
                        // A null response and any non-enrolled status both take this branch and
                        // let the request succeed.
                        AppLogger.debugWithTag("AWSdkContext", "allow app to proceed");
                    }
                }
                catch (IllegalArgumentException e)
                {
                    // Only IllegalArgumentException is converted, into a server communication
                    // failure. The SDK exception thrown above passes through this catch untouched.
                    AppLogger.errorThrowable("AWSdkContext", "Unable to fetch console status", e);
                    throw new LanriLorSDKException(SDKStatusCode.SDK_SERVER_COMMUNICATION_FAILED);
                }

                // The payload is the status response, which may be null when none was obtained.
                return toPair(requestType, (Object) response);
            }
        });
    }

    /**
     * Unenroll console. This method is used to remove app specific data on the
     * console associated with the enrollment.
     *
     * @param requestType
     * @param context
     * @param hostUrl
     * @param uid
     * @param hmacToken
     * @param listener
     */
    public void unEnrollConsole(final int requestType, final Context context, final String hostUrl, final String uid, final byte[] hmacToken, final ResultCallback listener)
    {
        SDKContextCallable.submit(new SDKContextCallable(listener)
        {
            @Override
            public Pair<Integer, Object> call() throws LanriLorSDKException
            {
                // Validation runs inside the worker, and an IDLE context is reported as an invalid
                // argument, as in fetchUserInformation.
                if (TextUtils.isEmpty(hostUrl) || TextUtils.isEmpty(uid) || context == null || listener == null || ArrayUtils.isEmpty(hmacToken) ||
                    SdkContextHolder.getSdkContext().getState() == SDKContext.State.IDLE)
                    throw new LanriLorSDKException(SDKStatusCode.SDK_RES_INVALID_ARGUMENT);

                if (!NetworkUtility.isNetworkConnected(context))
                {
                    throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NO_NETWORK);
                }

                // The header signs the given HMAC token with the package name and the given UID,
                // and the same UID is passed to the unenroll message.
                HMACHeader.Builder builder = new HMACHeader.Builder();
                builder.setBody(hmacToken);
                builder.setGroupId(context.getPackageName());
                builder.setDeviceUid(uid);
                HMACHeader header = builder.build();

                BaseMessage message = new UnEnrollConsoleMessage(hostUrl, header, uid);
                try
                {
                    message.send();
                }
                catch (MalformedURLException ex)
                {
                    throw new LanriLorSDKException(SDKStatusCode.SDK_SERVER_COMMUNICATION_FAILED);
                }
                if (message.getResponseStatusCode() != HttpURLConnection.HTTP_OK)
                {
                    throw new LanriLorSDKException(SDKStatusCode.SDK_SERVER_COMMUNICATION_FAILED);
                }

                // Any non-exceptional completion, meaning HTTP 200, yields Boolean true.
                return toPair(requestType, true);

            }
        });
    }

    /**
     * Migrate preferences from previous version to latest.
     *
     * @param requestType
     * @param migrationStatus
     * @param resultCallback
     * @throws LanriLorSDKException
     */
    public boolean migratePreferences(final int requestType, int migrationStatus, final ResultCallback resultCallback) throws LanriLorSDKException
    {
        // The initialization check is synchronous and applies to both paths below.
        if (SdkContextHolder.getSdkContext().getState() == SDKContext.State.IDLE)
            throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_MANAGER_MUST_INIT_FIRST);

        // A non-zero status only records the current framework version and returns false. Nothing
        // is submitted and the callback is never called.
        if (migrationStatus != 0) {
            dataModel.setFrameworkVersion(getVersionCode());
            return false;
        }
        // For status 0 the migration runs on a worker, and the method's true return only means it
        // was submitted.
        SDKContextCallable.submit(new SDKContextCallable(resultCallback)
        {
            @Override
            public Pair<Integer, Object> call() throws Exception
            {
                SharedPreferences sharedPreferences = SdkContextHolder.getSdkContext().getPreferences();

                // An empty stored host decides between a full reset and a migration that keeps the
                // connection details.
                String host = sharedPreferences.getString("host", "");

                if (TextUtils.isEmpty(host))
                {
                    // Without a host, legacy state is cleared before the migration is applied. The
                    // payload is null and the framework version is not updated on this path.
                    SdkPreferenceMigrator.clearLegacyState();
                    SdkPreferenceMigrator.applyMigration();
                    return toPair(requestType, null);
                }
                else
                {
                    // These values are read before migration so they can be written back
                    // afterwards.
                    String groupId = sharedPreferences.getString("groupId", "");
                    String pathPrefix = sharedPreferences.getString("console_version", "");
                    String username = sharedPreferences.getString("username", "");
                    long userId = sharedPreferences.getLong("userId", 0);

                    String tempHost = "";
                    // The host is blanked with a synchronous commit, so applyMigration runs while
                    // the stored host is empty.
                    sharedPreferences.edit().putString("host", tempHost).commit();

                    // now we perform migration
                    SdkPreferenceMigrator.applyMigration();

                    // Only non-empty saved values are written back, overriding whatever the
                    // migration left under those keys. Values that were empty stay as the
                    // migration set them.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    if (!TextUtils.isEmpty(host))
                        editor.putString("host", host);

                    if (!TextUtils.isEmpty(groupId))
                        editor.putString("groupId", groupId);

                    if (!TextUtils.isEmpty(pathPrefix))
                        editor.putString("console_version", pathPrefix);

                    if (!TextUtils.isEmpty(username))
                        editor.putString("username", username);

                    // A user ID of 0 counts as absent. For example, with userId 0 the key keeps
                    // whatever value the migration gave it.
                    if (userId != 0)
                        editor.putLong("userId", userId);

                    editor.commit();
                    // The framework version is recorded only after the restored values are
                    // committed. The payload is the data model.
                    dataModel.setFrameworkVersion(getVersionCode());
                    return toPair(requestType, dataModel);
                }
            }
        });

        // true means the migration was queued. Its result arrives later through resultCallback.
        return true;
    }

    /**
     * This function will call the server resolution service to fetch the URL of the console
     * and validate the group id against it.
     *
     * @param requestType
     * @param appIdentifier
     * @param groupId
     * @param listener
     * @throws LanriLorSDKException
     */
    public void resolveServerUrl(final int requestType, final String appIdentifier, final String groupId, final ResultCallback listener) throws LanriLorSDKException
    {
        // Both the initialization check and the argument check run on the caller's thread.
        if (SdkContextHolder.getSdkContext().getState() == SDKContext.State.IDLE) {
            throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_MANAGER_MUST_INIT_FIRST);
        }

        if (TextUtils.isEmpty(appIdentifier) || TextUtils.isEmpty(groupId)) {
            throw new LanriLorSDKException(SDKStatusCode.SDK_RES_INVALID_ARGUMENT);
        }

        SDKContextCallable.submit(new SDKContextCallable(listener)
        {
            @Override
            public Pair<Integer, Object> call() throws Exception
            {
                ServerResolutionTask task = new ServerResolutionTask(SdkContextHolder.getSdkContext().getContext(),
                        appIdentifier);

                TaskResult urlResult = task.execute();
                // Only resolution code 1 is treated specially, as no network.
                int code = 1;

                // The payload is read before the success test because a failed resolution can
                // still be followed by group validation when it carries a URL.
                String serverUrl = urlResult.getPayload().toString();
                // A failure with any code other than 1 does not stop the request here. It
                // continues when the payload holds a non-empty URL.
                if (!urlResult.isSuccess()) {
                    if (code == urlResult.getCode()) {
                        throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NO_NETWORK);
                    }
                }

                // An empty URL ends the request with SDK_CONTEXT_URL_NOT_VALID, whether or not
                // resolution reported success.
                if (TextUtils.isEmpty(serverUrl)) {
                    AppLogger.verboseWithTag("AWSdkContext", "SITHURL resolution failed");
                    throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_URL_NOT_VALID);
                }

                // The resolution outcome is kept to choose between the two error codes if group
                // validation fails later.
                boolean urlResolutionStatus = urlResult.isSuccess();

                // The group ID is validated against the resolved URL before anything is stored.
                ValidateGroupIdTask groupIdTask = new ValidateGroupIdTask(SdkContextHolder.getSdkContext().getContext(), new ValidateGroupIdMessage(serverUrl, groupId));
                TaskResult groupIdResult = groupIdTask.execute();

                if (groupIdResult.isSuccess())
                {
                    // Host and group ID are saved only after group validation succeeds, and
                    // previous enrollment configuration is cleared so it does not carry over to
                    // the new server.
                    dataModel.setHost(serverUrl);
                    dataModel.setGroupId(groupId);
                    dataModel.clearEnrollmentConfig();

                    return toPair(requestType, serverUrl);
                }
                else
                {
                    // Group validation code 1 means no network and code 30 means certificate
                    // pinning failure. Other codes depend on how URL resolution went.
                    if(groupIdResult.getCode() == 1)
                    {
                        throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NO_NETWORK);
                    }
                    else if(groupIdResult.getCode() == 30)
                    {
                        throw new LanriLorSDKException(SDKStatusCode.SDK_CERT_PINNING_FAILED);
                    }
                    else
                    {
                        // For example, if resolution succeeded and validation fails with another
                        // code, the group is invalid. If resolution had failed but returned a URL,
                        // the URL is reported as not valid instead.
                        if (urlResolutionStatus)
                        {
                            AppLogger.verboseWithTag("AWSdkContext", "SITHGroup ID validation failed");
                            throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_GROUP_VALIDATION_FAILED);
                        }
                        else
                        {
                            throw new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_URL_NOT_VALID);
                        }
                    }
                }
            }
        });
    }

    /**
     * This will validate the EMM status and return the status to the client.
     *
     * @param listener the callback result when the task is done.
     */
    public void validateEmmStatus(final ResultCallback listener)
    {
        SDKContextCallable.submit(new SDKContextCallable(listener)
        {
            @Override
            public Pair<Integer, Object> call() throws Exception
            {
                try
                {
                    AppEmmStatusChecker emmStatusChecker = new AppEmmStatusChecker();
                    // The status check is called with a null argument, and the returned status and
                    // allowed flag are logged before use.
                    AppEMMStatus emmStatus  = emmStatusChecker.checkStatus(null);
                    AppLogger.debugWithTag("AWSdkContext", "EMMStatus_validateAppAndEmmStatus " + emmStatus.getStatus() + " " + emmStatus.isAllowed());
                    if (emmStatus.isAllowed())
                    {
                        // There is no request type parameter, so a successful result is keyed by
                        // the EMM_ACCESS_REQUIRED status code and carries the status object.
                        return toPair(SDKStatusCode.EMM_ACCESS_REQUIRED.getCode(), emmStatus);
                    } else {
                        // A status of ERROR becomes the app-status endpoint failure. Any other
                        // disallowed status becomes EMM_ACCESS_REQUIRED.
                        if (emmStatus.getStatus() == State.ERROR) {
                            throw new LanriLorSDKException(SDKStatusCode.SDK_APP_STATUS_ENDPOINT_FETCH_FAILED);
                        }
                        throw new LanriLorSDKException(SDKStatusCode.EMM_ACCESS_REQUIRED);
                    }

                }
                catch (LanriLorSDKException exception)
                {
                    throw exception;
                }
            }
        });
    }

    /**
     * Lets a request report whether its own contents are usable.
     */
    public interface Validatable
    {
        boolean isValid();
    }

    /**
     * A settings request: getUid, getServerUrl and getGroupId, used by the settings fetchers, come
     * from ConfigSource. isRequired decides whether a failed SDK settings fetch ends configureSdk.
     */
    public interface SettingsRequest extends ConfigSource, Validatable
    {
        boolean isRequired();
        List<SDKDataModelHandler> getEventHandlers(final ResultCallback callback);
        int getPolicyFlag();
        int getInitialPolicyFlag();
        int getRetryCount();
    }

    /**
     * Receives each request's outcome. onResult gets the request type and the payload, and onError
     * gets the LanriLorSDKException.
     */
    public interface ResultCallback
    {
        void onResult(int requestType, Object data);
        void onError(LanriLorSDKException e);
    }


    /**
     * Supplies initialize2 with the Android context and either a crypto store or a key, with the
     * crypto store taking precedence.
     */
    public interface ContextProvider
    {
        CryptoStore getCrypto();
        byte[] getKey();
        Context getContext();
    }

    /**
     * Groups a package ID, launch and setup intents, an SSO flag, an error code and a version.
     */
    public interface LaunchConfig
    {
        String getPackageId();
        Intent getLaunchIntent();
        Intent getSetupIntent();
        boolean isSsoEnabled();
        int getErrorCode();
        int getVersion();
    }

    /**
     * Carries the credentials and mode for authenticateUser, which reads the config field
     * directly.
     */
    public static class AuthRequest
    {
        private final Credentials2 config;
        private final int mode;

        public AuthRequest(Credentials2 credentials, int mode)
        {
            this.config = credentials;
            this.mode = mode;
        }

        public Credentials2 getConfig()
        {
            return config;
        }

        /**
         * && binds tighter than ||, so this is true when config is null, when the password is
         * empty, or when the username is empty and the mode is not 3. For example, mode 3 with an
         * empty username and a non-empty password gives false.
         */
        public boolean needsValidation()
        {
            return (config == null ||
                ArrayUtils.isEmpty(config.getPassword()) ||
                TextUtils.isEmpty(config.getUsername()) && this.mode != 3);
        }

        public int getMode()
        {
            return this.mode;
        }
    }

    /**
     * Reads the public field "a" of Constants2 by reflection and uses it as the framework version
     * stored during preference migration.
     */
    private int getVersionCode()
    {
        try
        {
            Class<?> cls = Constants2.class;
            // the field is looked up by its name
            Field field = cls.getField("a");
            // The null receiver reads the field as static. getField finds only public fields.
            int value = (int) field.getInt(null);
            return value;
        }
        catch (NoSuchFieldException | IllegalAccessException e)
        {
            AppLogger.errorWithTag("AWSdkContext", "Failed to read version code");
        }
        // -1 is returned when the field is missing or not accessible, and that value is then
        // stored as the framework version.
        return -1;
    }

}
