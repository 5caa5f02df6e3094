/*
 * Builds the email that carries user feedback: it picks a recipient, formats the feedback fields
 * into a tagged text body and attaches an optional screenshot file. The recipient is chosen in
 * order from a valid address held by the ShakeFeedback singleton, then a lookup by the running
 * app's package name, then a fixed default address.
 */
package feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FeedbackMailer {

    public String getSupportAddress(Context context) {
        final String packageName = context.getPackageName();
        // Maps the running app's package name to its feedback recipient; a package that is not
        // listed yields null.
        Map<String, String> packageAddressMap = new HashMap<String, String>() {{
            put("com.lanrilor.androidagent", "agent-beta@feedback.example");
            put("com.lanrilor.contentlocker", "content-beta@feedback.example");
            put("com.lanrilor.browser", "browser-beta@feedback.example");
            put("com.lanrilor.email", "inbox-beta@feedback.example");
            put("com.lanrilor.chat", "chat-beta@feedback.example");
            put("com.lanrilor.workspace", "container-beta@feedback.example");
            put("com.lanrilor.admin.sony", "device-service-beta@feedback.example");
            put("com.lanrilor.tunnel", "tunnel-beta@feedback.example");
            put("com.lanrilor.androidvideo", "video-beta@feedback.example");
            put("com.lanrilor.lockdown.launcher", "launcher-beta@feedback.example");
            put("com.lanrilor.display", "display-beta@feedback.example");
            put("", "teachertools-beta@feedback.example");
        }};
        return packageAddressMap.get(packageName);
    }

    public String formatBody(String rating, String type, String foundInClient, String legacy, String feedback) {
        String body;
        // Each field goes on its own prefixed line in a fixed order, with feedback last and no
        // trailing newline; for example, rating "5" gives the first line "RATE:5", and a null
        // argument shows as "null".
        body = "RATE:" + rating + "\n";
        body += "MAIL:" + type + "\n";
        body += "CUST:" + foundInClient + "\n";
        body += "TYPE:" + legacy + "\n";
        body += "FEEDBACK:" + feedback;
        return body;
    }

    public Intent createEmailIntent(Context context, String attachmentPath, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("vnd.android.cursor.dir/email");
        // getEmail returns null unless the stored address matches the email pattern, which sends
        // the choice on to the fallbacks below.
        String address = ShakeFeedback.getInstance(context).getEmail();
        if (address == null || address.isEmpty()) {
            address = getSupportAddress(context);
            if (address == null || address.isEmpty()) {
                address = "android-eng@feedback.example";
            }
        }
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        // The screenshot is attached only for a non-empty path that StringUtils.hasPathTraversal
        // does not flag; otherwise the mail carries text only.
        if (attachmentPath != null && !attachmentPath.isEmpty() && !StringUtils.hasPathTraversal(attachmentPath)) {
            Uri uri = Uri.fromFile(new File(attachmentPath));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(ResourceIdsR.feedbackSubject));
        Intent.createChooser(intent, context.getResources().getString(ResourceIdsR.feedbackChooserTitle));
        // The returned value is the ACTION_SEND intent itself, with recipient, body, subject and
        // any attachment set.
        return intent;
    }
}
