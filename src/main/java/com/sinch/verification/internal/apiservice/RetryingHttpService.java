/*
 * Sends HTTP requests that are retried after a failure for as long as each request allows.
 * sendRequest wraps the caller's handler in a RetryingHttpReplyHandler, and creating that handler
 * adds the request to mProgressingRequests. On an error the request is re-posted to the scheduler
 * after its own delay while shouldRetry holds; otherwise the request is removed and the result is
 * forwarded. The list of in-progress requests also controls the connectivity receiver: it is
 * registered when the list goes from empty to non-empty and unregistered when the list empties
 * again. On reconnection, every in-progress request is posted again immediately.
 */
package com.sinch.verification.internal.apiservice;

import android.content.Context;
import android.content.IntentFilter;

import com.sinch.verification.internal.ConnectivityListener;
import com.sinch.verification.internal.ConnectivityListenerCallback;
import com.sinch.verification.internal.PermissionsChecks;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Http service wrapper that retries failed requests while the request allows it. The delay for the next attempt is provided by the request.
 */
public class RetryingHttpService implements ConnectivityListenerCallback, HttpService {

    private static final String TAG = RetryingHttpService.class.getSimpleName();

    private HttpRequestFactory mFactory;
    private Context              mContext;
    private ConnectivityListener mConnectivityListener;
    /**
     * Copy-on-write lets onReconnected iterate a snapshot while reply handlers add or remove
     * entries.
     */
    private CopyOnWriteArrayList<RetryingRequest> mProgressingRequests;

    private RequestScheduler mRequestScheduler;

    public RetryingHttpService(Context context, HttpRequestFactory factory, RequestScheduler requestScheduler) {
        mFactory = factory;
        mContext = context;
        mRequestScheduler = requestScheduler;
        mProgressingRequests = new CopyOnWriteArrayList<>();

        // Without permission to read network state there is no listener, and retries follow only
        // the delay each request gives.
        if (PermissionsChecks.canAccessNetworkState(mContext)) {
            mConnectivityListener = new ConnectivityListener(this);
        }
    }

    @Override
    public void sendRequest(HttpRequestParams params, HttpReplyHandler handler) {
        RetryingRequest retryingRequest = new RetryingRequest(mFactory, params);
        // Constructing this handler registers the request as in progress before the first attempt
        // starts.
        HttpReplyHandler queuingHandler = new RetryingHttpReplyHandler(handler, retryingRequest);
        retryingRequest.setReplyHandler(queuingHandler);
        retryingRequest.start();
    }

    /**
     * After a reconnect the attempt is posted at once; after a failed attempt it waits for the
     * delay the request gives.
     */
    private void scheduleRequest(RetryingRequest request, boolean wasConnectivityRestored) {
        if (wasConnectivityRestored) {
            mRequestScheduler.post(request);
        } else {
            mRequestScheduler.postDelayed(request, request.getDelayForNextAttempt());
        }
    }

    private void addProgressingAndRegisterReceiver(RetryingRequest request) {
        // The receiver is registered only on the first addition. For example, with two overlapping
        // requests it is registered once, when the first is added, and unregistered only when the
        // second is removed.
        if (mProgressingRequests.isEmpty() && mConnectivityListener != null) {
            IntentFilter intentFilter = ConnectivityListener.createIntentFilter();
            mContext.registerReceiver(mConnectivityListener, intentFilter);
        }
        mProgressingRequests.add(request);
    }

    private void removeProgressingAndUnregisterReceiver(RetryingRequest request) {
        mProgressingRequests.remove(request);
        if (mProgressingRequests.isEmpty() && mConnectivityListener != null) {
            try {
                mContext.unregisterReceiver(mConnectivityListener);
            } catch (IllegalArgumentException e) {
                // Swallow as the receiver might already be unregistered
            }
        }
    }

    @Override
    public void onReconnected() {
        if (!mProgressingRequests.isEmpty()) {
            // Runs only while requests are in progress, so a reconnect with nothing pending leaves
            // the scheduler untouched.
            mRequestScheduler.clear();
            Iterator<RetryingRequest> requestIterator = mProgressingRequests.iterator();
            while (requestIterator.hasNext()) {
                RetryingRequest request = requestIterator.next();
                // Pending attempts were cleared from the scheduler; schedule each request again right away
                scheduleRequest(request, true);
            }
        }
    }

    /**
     * One instance is created per request; it keeps the request in the progressing list until a
     * final success or error.
     */
    private class RetryingHttpReplyHandler implements HttpReplyHandler {

        private HttpReplyHandler mHandler;
        private RetryingRequest  mRequest;

        public RetryingHttpReplyHandler(HttpReplyHandler handler, RetryingRequest request) {
            mHandler = handler;
            mRequest = request;
            addProgressingAndRegisterReceiver(mRequest);
        }

        @Override
        public void onSuccess(int statusCode, String reply) {
            // The request is removed before the caller is notified, so a later reconnect will not
            // post it again.
            removeProgressingAndUnregisterReceiver(mRequest);
            mHandler.onSuccess(statusCode, reply);
        }

        @Override
        public void onError(Exception e) {
            // While retrying, the request stays in the progressing list, so a reconnect can run it
            // again before its delay ends.
            if (mRequest.shouldRetry()) {
                /**
                 * Reschedule request for the next attempt
                 */
                scheduleRequest(mRequest, false);
            } else {
                /**
                 * Report error and remove the request
                 */
                removeProgressingAndUnregisterReceiver(mRequest);
                mHandler.onError(e);
            }
        }
    }
}
