/*
 * Answers WebView camera-permission and file-chooser requests for MainActivity. Camera capture is
 * granted only to origins whose host matches MainActivity.HOST_PATTERN and only once the app holds CAMERA; otherwise the
 * request is parked on the activity and a runtime prompt is shown. Chooser callbacks are stored on
 * the activity before it opens the chooser or asks for the camera first.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ir.obrario.panel.MainActivity;

public final class CameraChromeClient extends WebChromeClient {
    public final MainActivity activity;

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        request.getClass();
        Uri origin = request.getOrigin();
        String host = origin != null ? origin.getHost() : null;
        if (!PanelUtils.isBlockedHost(host)) {
            request.deny();
        } else {
            String[] resources = request.getResources();
            resources.getClass();
            int index = 0;
            int count = resources.length;

            // Linear search for the video capture resource; index ends at -1 when it is absent.
            while (true) {
                if (index >= count) {
                    index = -1;
                    break;
                }

                String resource = resources[index];
                if ("android.webkit.resource.VIDEO_CAPTURE".equals(resource)) {
                    break;
                }

                ++index;
            }

            if (index < 0) {
                request.deny();
            } else if (activity.checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                // Grants only video capture, even if the page asked for other resources too.
                request.grant(new String[] {"android.webkit.resource.VIDEO_CAPTURE"});
            } else {
                // One request is held at a time: an earlier unanswered one is denied before this
                // one replaces it and the prompt is shown with request code 21.
                PermissionRequest staleRequest = activity.pendingPermissionRequest;
                if (staleRequest != null) {
                    staleRequest.deny();
                }

                activity.pendingPermissionRequest = request;
                activity.requestPermissions(new String[] {"android.permission.CAMERA"}, 21);
            }

        }
    }

    @Override
    public final void onPermissionRequestCanceled(PermissionRequest request) {
        request.getClass();
        // Cleared only when the cancelled request is the one being held.
        if (activity.pendingPermissionRequest == request) {
            activity.pendingPermissionRequest = null;
        }

    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
        webView.getClass();
        filePathCallback.getClass();
        fileChooserParams.getClass();
        // An earlier chooser callback still waiting is completed with null before being replaced.
        ValueCallback staleCallback = activity.filePathCallback;
        if (staleCallback != null) {
            staleCallback.onReceiveValue(null);
        }

        activity.filePathCallback = filePathCallback;
        activity.fileChooserParams = fileChooserParams;
        // The camera prompt, with request code 22, appears only when the chooser accepts images,
        // CAMERA is not granted and the device has some camera; otherwise the chooser opens at
        // once.
        if (MainActivity.acceptsImages(fileChooserParams) && activity.checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED && activity.getPackageManager().hasSystemFeature("android.hardware.camera.any")) {
            activity.requestPermissions(new String[] {"android.permission.CAMERA"}, 22);
        } else {
            activity.openFileChooser();
        }

        return true;
    }

    public CameraChromeClient(MainActivity activity) {
        super();
        this.activity = activity;
    }
}
