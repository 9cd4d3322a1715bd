/*
 * Receives a permission result as a Boolean and performs one of three actions, chosen by kind, on
 * the media item a SlideMediaActivity currently shows. Kind 0 loads the item's content as a Bitmap
 * with Glide into SlideMediaBitmapTarget. Kind 1 queues a download under a file name and shows a
 * toast naming the media type. Any other kind shares the item, from a local file when
 * ContentFileResolver finds one, or after Glide fetches it as a File. Each path reads the
 * activity's currentContent and shows permission_request_denied when permission was refused.
 */
package app.ui.listeners;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import app.delete.ContentFileResolver;
import app.emoticon.MediaFiles;
import io.reactivex.rxjava3.functions.Consumer;
import com.alravio.withu.R;
import com.alravio.withu.model.Content;
import com.alravio.withu.ui.activities.SlideMediaActivity;
import com.bumptech.glide.util.Executors;
import network.NetworkMonitor;
import runtime.Checks;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * It implements the raw RxJava Consumer, so accept takes an Object and casts it to Boolean; any
 * other value fails with ClassCastException.
 */
public final class SlideMediaCallback implements Consumer {
    public final int kind;
    public final SlideMediaActivity activity;

    public SlideMediaCallback(SlideMediaActivity slideMediaActivity, int kind) {
        this.kind = kind;
        this.activity = slideMediaActivity;
    }

    @Override
    public final void accept(Object it) {
        int i = this.kind;
        SlideMediaActivity this$0 = this.activity;
        switch (i) {
            case 0:
                Boolean isGranted = (Boolean) it;
                Checks.checkNotNullParameter(this$0, "this$0");
                // The item must also exist: an empty contents list, or a currentIndex at or past
                // its size, gives the same permission-denied toast. With 3 items, index 3 is
                // rejected and index 2 goes on.
                if (!isGranted.booleanValue() || this$0.contents.isEmpty() || this$0.contents.size() <= this$0.currentIndex) {
                    Toast.makeText(this$0.activityContext, R.string.permission_request_denied, Toast.LENGTH_LONG).show();
                    return;
                }
                Context context = this$0.activityContext;
                // Glide decodes the content string's target as a Bitmap, tied to activityContext,
                // and delivers it to SlideMediaBitmapTarget.
                com.bumptech.glide.RequestBuilder<Bitmap> builder = com.bumptech.glide.Glide.with(context).asBitmap();
                Content content = this$0.currentContent;
                Checks.checkNotNull(content);
                com.bumptech.glide.RequestBuilder request = builder.load(content.getContent());
                request.into(new SlideMediaBitmapTarget(this$0));
                return;
            case 1:
                Boolean isGranted2 = (Boolean) it;
                Checks.checkNotNullParameter(this$0, "this$0");
                Checks.checkNotNullExpressionValue(isGranted2, "it");
                // Same guard as kind 0: a refusal, an empty list or an out-of-range index all end
                // with the permission-denied toast.
                if (!isGranted2.booleanValue() || this$0.contents.isEmpty() || this$0.contents.size() <= this$0.currentIndex) {
                    Toast.makeText(this$0.activityContext, R.string.permission_request_denied, Toast.LENGTH_LONG).show();
                    return;
                }
                Content content2 = this$0.currentContent;
                // Nothing happens, not even a toast, when there is no current item or
                // MediaFiles.isValidString rejects its content string.
                if (content2 != null && MediaFiles.isValidString(content2.getContent())) {
                    Content content3 = this$0.currentContent;
                    Checks.checkNotNull(content3);
                    // name starts as the storage file name derived from the content string, and it
                    // is kept for every item whose name is not local_upload.
                    String name = MediaFiles.getStorageFileName(content3.getContent());
                    // Uploaded files are saved under a fresh timestamped name per media type
                    if (Checks.areEqual(name, "local_upload")) {
                        Content content4 = this$0.currentContent;
                        Checks.checkNotNull(content4);
                        int cType = content4.getCType();
                        // cType 1 or 5 takes the image branch, 2 or 6 the video branch, 3 or 7 the
                        // audio branch; any other cType keeps the name local_upload and shows no
                        // toast.
                        if (!(cType == 1 || cType == 5)) {
                            Content content5 = this$0.currentContent;
                            Checks.checkNotNull(content5);
                            int cType2 = content5.getCType();
                            if (!(cType2 == 2 || cType2 == 6)) {
                                Content content6 = this$0.currentContent;
                                Checks.checkNotNull(content6);
                                int cType3 = content6.getCType();
                                if (cType3 == 3 || cType3 == 7) {
                                    // %s prints the Long through its toString, so the default
                                    // locale does not change the digits; a clock reading of 1000
                                    // gives AUD_1000.mp3.
                                    name = String.format(Locale.getDefault(), "AUD_%s.mp3", Arrays.copyOf(new Object[]{Long.valueOf(System.currentTimeMillis())}, 1));
                                    Checks.checkNotNullExpressionValue(name, "format(locale, format, *args)");
                                    Toast.makeText(this$0.activityContext, this$0.getString(R.string.downloading_audio), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                name = String.format(Locale.getDefault(), "VID_%s.mp4", Arrays.copyOf(new Object[]{Long.valueOf(System.currentTimeMillis())}, 1));
                                Checks.checkNotNullExpressionValue(name, "format(locale, format, *args)");
                                Toast.makeText(this$0.activityContext, this$0.getString(R.string.downloading_video), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Content content7 = this$0.currentContent;
                            Checks.checkNotNull(content7);
                            String content8 = content7.getContent();
                            Checks.checkNotNullExpressionValue(content8, "content!!.content");
                            // The .gif test is case-sensitive (ignoreCase is false), so content
                            // ending in .GIF is saved as IMG_ followed by the time and .jpg, with
                            // the image toast.
                            if (!StringsKt.endsWith(content8, ".gif", false)) {
                                name = String.format(Locale.getDefault(), "IMG_%s.jpg", Arrays.copyOf(new Object[]{Long.valueOf(System.currentTimeMillis())}, 1));
                                Checks.checkNotNullExpressionValue(name, "format(locale, format, *args)");
                                Toast.makeText(this$0.activityContext, this$0.getString(R.string.downloading_image), Toast.LENGTH_LONG).show();
                            } else {
                                name = String.format(Locale.getDefault(), "GIF_%s.gif", Arrays.copyOf(new Object[]{Long.valueOf(System.currentTimeMillis())}, 1));
                                Checks.checkNotNullExpressionValue(name, "format(locale, format, *args)");
                                Toast.makeText(this$0.activityContext, this$0.getString(R.string.downloading_gif), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // Items that already have a storage name keep it, and only the toast is
                        // chosen, using the same cType groups as above.
                        Content content9 = this$0.currentContent;
                        Checks.checkNotNull(content9);
                        int cType4 = content9.getCType();
                        if (!(cType4 == 1 || cType4 == 5)) {
                            Content content10 = this$0.currentContent;
                            Checks.checkNotNull(content10);
                            int cType5 = content10.getCType();
                            if (!(cType5 == 2 || cType5 == 6)) {
                                Content content11 = this$0.currentContent;
                                Checks.checkNotNull(content11);
                                int cType6 = content11.getCType();
                                if (cType6 == 3 || cType6 == 7) {
                                    Toast.makeText(this$0.activityContext, this$0.getString(R.string.downloading_audio), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this$0.activityContext, this$0.getString(R.string.downloading_video), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Content content12 = this$0.currentContent;
                            Checks.checkNotNull(content12);
                            String content13 = content12.getContent();
                            Checks.checkNotNullExpressionValue(content13, "content!!.content");
                            if (!StringsKt.endsWith(content13, ".gif", false)) {
                                Toast.makeText(this$0.activityContext, this$0.getString(R.string.downloading_image), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(this$0.activityContext, this$0.getString(R.string.downloading_gif), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    Content content14 = this$0.currentContent;
                    Checks.checkNotNull(content14);
                    String content15 = content14.getContent();
                    Checks.checkNotNullExpressionValue(content15, "content!!.content");
                    Checks.checkNotNullExpressionValue(name, "name");
                    Content content16 = this$0.currentContent;
                    Checks.checkNotNull(content16);
                    String key = content16.getKey();
                    Checks.checkNotNullExpressionValue(key, "content!!.key");
                    // The toast has already been shown; the download is then queued with the
                    // content string as source, the chosen name, the fixed type
                    // media_type_download and the item's key.
                    this$0.queueDownload(content15, name, "media_type_download", key);
                    return;
                }
                return;
            default:
                Boolean isGranted3 = (Boolean) it;
                Checks.checkNotNullParameter(this$0, "this$0");
                Checks.checkNotNullExpressionValue(isGranted3, "it");
                // Sharing does not check currentIndex, only that currentContent is set; without a
                // current item a granted permission does nothing.
                if (isGranted3.booleanValue()) {
                    Content content17 = this$0.currentContent;
                    if (content17 != null) {
                        // A local copy is shared straight away with no network check; only a
                        // missing local copy needs a connection.
                        String path = ContentFileResolver.getLocalPath(content17);
                        if (path == null) {
                            if (NetworkMonitor.getInstance().isConnected()) {
                                Context context2 = this$0.activityContext;
                                // Glide downloads the content as a File and hands it to
                                // SlideMediaFileTarget; when offline, check_internet is shown
                                // instead.
                                com.bumptech.glide.RequestBuilder<File> fileBuilder = com.bumptech.glide.Glide.with(context2).asFile();
                                Content content18 = this$0.currentContent;
                                Checks.checkNotNull(content18);
                                com.bumptech.glide.RequestBuilder fileRequest = fileBuilder.load(content18.getContent());
                                fileRequest.into(new SlideMediaFileTarget(this$0));
                                return;
                            }
                            Toast.makeText(this$0.activityContext, this$0.getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        this$0.shareImage(new File(path));
                        return;
                    }
                    return;
                }
                Toast.makeText(this$0.activityContext, this$0.getString(R.string.permission_request_denied), Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
