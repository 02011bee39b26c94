/*
 * Keeps one inflated output view per streaming client in a vertical container and draws decoded
 * frames into those views. The constructor subscribes to the video's client start/stop events and
 * to each decoder's frame events. A starting client goes through addClient to the UI thread, where
 * a placeholder stands in until setVideoContainer supplies a container. The views map is read and
 * written from decoder threads and the UI thread, so every access synchronizes on the map itself.
 * pendingFrames keeps only the newest frame per client, so at most one UI dispatch is queued at a
 * time.
 */
package app.video.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinelix.R;
import com.brinelix.activities.SessionActivity;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fcc.Video;
import com.brinelix.fcc.VideoDecoder;
import com.brinelix.fcc.VideoDecoderListener;
import com.brinelix.fcc.VideoListener;
import com.brinelix.video.VideoOutputView;

import java.util.Map;
import java.util.TreeMap;

public class VideoDecodersHolder implements VideoListener, VideoDecoderListener {
    /**
     * True from the moment a frame-dispatch runnable is posted until that runnable takes the
     * pending batch; it is read and written only while holding the pendingFrames lock.
     */
    public boolean dispatchScheduled;
    public View emptyView;
    /**
     * Newest undelivered frame per client id; a later frame for the same client replaces the
     * earlier one, so a slow UI thread skips frames instead of queuing them.
     */
    public TreeMap<Integer, Bitmap> pendingFrames;
    /**
     * Sentinel stored in views for clients that start while no container exists; it is compared by
     * identity and never added to a layout.
     */
    public View placeholderView;
    /**
     * When true, the frame dispatcher returns before drawing the rest of its batch.
     */
    public boolean stopping;
    /**
     * Client id to that client's output view or the placeholder; every access goes through
     * synchronized(views).
     */
    public TreeMap<Integer, View> views;
    public final SessionActivity activity;
    public final Video video;
    /**
     * Null until setVideoContainer is called; while it is null, addClient records the placeholder
     * and frames for placeholder clients are dropped.
     */
    public LinearLayout videoContainer = null;

    public VideoDecodersHolder(SessionActivity activity, Video video) {
        this.activity = activity;
        this.video = video;
        this.views = new TreeMap<>();
        this.pendingFrames = new TreeMap<>();
        this.placeholderView = new View(activity.getBaseContext());
        // Clients already streaming at construction take the same path as clients that start
        // later, including the placeholder when no container is set by the time the posted work
        // runs.
        for (Map.Entry<Integer, VideoDecoder> entry : video.getDecoders().entrySet()) {
            addClient(entry.getKey(), entry.getValue());
        }
        // Start/stop events are subscribed to only after the existing decoders have been handed to
        // addClient.
        video.getListener().setListener(this);
    }

    /**
     * Returns the client's real view if one is recorded; otherwise it inflates a new item, labels
     * it with the session client's name, paints the decoder's last bitmap and appends the item to
     * videoContainer. It does not store the view in views, so callers do that. It must run on the
     * UI thread with videoContainer set, and every caller checks for the container or sets it
     * first.
     */
    public View createClientView(Integer client, VideoDecoder decoder) {
        decoder.getListener().addListener(this);
        View existingView = this.views.get(client);
        // A placeholder counts as no view, so a placeholder client gets a freshly inflated view.
        if (existingView != null && existingView != this.placeholderView) {
            Log.d("FVVideoDecodersHolder", "Reusing output view of client: " + client);
            return existingView;
        }
        Bitmap bitmap = decoder.getBitmap();
        View clientView = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_session_communication_video, (ViewGroup) null);
        String name = "Anonymous";
        SessionClient messagingClient = null;
        // Any exception from the name lookup is logged, and the fallback name is kept.
        try {
            messagingClient = this.activity.getSessionService().session.getClient(client.intValue());
        } catch (Exception e) {
            Log.e("FVVideoDecodersHolder", "failed to get name for video, message:" + e.getMessage());
        }
        if (messagingClient != null) {
            name = messagingClient.getName();
        }
        TextView textView = (TextView) clientView.findViewById(R.id.video_name);
        textView.setText(name);
        // Drawing the decoder's last frame at once keeps a new view from staying blank until the
        // next frame arrives.
        if (bitmap != null) {
            VideoOutputView videoOutputView = (VideoOutputView) clientView.findViewById(R.id.video_output);
            if (videoOutputView != null) {
                videoOutputView.handleFrameDecoded(bitmap);
            } else {
                Log.i("FVVideoDecodersHolder", "No video output view found for client: " + name);
            }
        }
        this.videoContainer.addView(clientView);
        Log.i("FVVideoDecodersHolder", "Added new video output view for client: " + client);
        return clientView;
    }

    /**
     * Subscribes to the decoder's frames at once on the calling thread, then does the view work on
     * the UI thread. Without a container it records the placeholder and skips updateVisibility;
     * with one it creates and records a real view.
     */
    public final void addClient(final Integer clientId, final VideoDecoder decoder) {
        decoder.getListener().addListener(this);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (VideoDecodersHolder.this.videoContainer == null) {
                    Log.w("FVVideoDecodersHolder", "handleNewClientUI, no videoContainer available, adding placeholder for client: " + clientId);
                    VideoDecodersHolder.this.putClientView(clientId, VideoDecodersHolder.this.placeholderView);
                    return;
                }
                Log.i("FVVideoDecodersHolder", "adding an item for video for client: " + clientId);
                VideoDecodersHolder.this.putClientView(clientId, VideoDecodersHolder.this.createClientView(clientId, decoder));
                VideoDecodersHolder.this.updateVisibility();
            }
        });
    }

    /**
     * Finds the communication_videos group under the given view and removes all of its children; a
     * null argument or a missing group leaves everything unchanged.
     */
    public final void clearVideoViews(ViewGroup videoView) {
        if (videoView != null) {
            ViewGroup videoOutputContainer = (ViewGroup) videoView.findViewById(R.id.communication_videos);
            if (videoOutputContainer != null) {
                videoOutputContainer.removeViews(0, videoOutputContainer.getChildCount());
            } else {
                Log.i("FVVideoDecodersHolder", "Video output containewr not found");
            }
        }
    }

    /**
     * Moves all output to a new container: it empties the old one, rebuilds one view per decoder
     * in the new one and replaces views as a whole. Passing null empties views, placeholders
     * included, so frames for those clients find no entry and are logged and dropped.
     */
    public void setVideoContainer(LinearLayout videoContainer, View emptyView) {
        if (this.videoContainer != null) {
            clearVideoViews(this.videoContainer);
        }
        this.videoContainer = videoContainer;
        this.emptyView = emptyView;
        TreeMap<Integer, View> createdViews = new TreeMap<>();
        synchronized (this.views) {
            // Clearing first makes createClientView find no existing view, so each client gets a
            // newly inflated view in the new container.
            this.views.clear();
            if (videoContainer != null) {
                Log.i("FVVideoDecodersHolder", "Adding views to VideoContainer");
                clearVideoViews(videoContainer);
                for (Map.Entry<Integer, VideoDecoder> entry : this.video.getDecoders().entrySet()) {
                    Integer key = entry.getKey();
                    createdViews.put(key, createClientView(key, entry.getValue()));
                }
            }
            this.views.putAll(createdViews);
        }
        updateVisibility();
    }

    /**
     * Does nothing until an empty view has been supplied. Placeholder entries count as video, so
     * the empty view is hidden even when no real view exists.
     */
    public final void updateVisibility() {
        boolean hasVideo;
        if (this.emptyView == null) {
            return;
        }
        synchronized (this.views) {
            hasVideo = !this.views.isEmpty();
        }
        if (!hasVideo) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    public final void putClientView(Integer clientId, View clientVideoView) {
        synchronized (this.views) {
            this.views.put(clientId, clientVideoView);
        }
        Log.d("FVVideoDecodersHolder", "Added video view: " + clientVideoView + " for client: " + clientId);
    }

    /**
     * Removes the mapping immediately on the calling thread, so the frame dispatcher stops finding
     * this client, then detaches the view from the container on the UI thread.
     */
    @Override
    public void onVideoClientStopsStreaming(int clientId) {
        final View removed;
        Integer clientIdInt = Integer.valueOf(clientId);
        synchronized (this.views) {
            removed = this.views.remove(clientIdInt);
        }
        Log.d("FVVideoDecodersHolder", "Removed video view: " + removed + " for client: " + clientIdInt);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("FVVideoDecodersHolder", "handleRemoveClient");
                ViewGroup container = VideoDecodersHolder.this.videoContainer;
                if (removed != null && container != null) {
                    container.removeView(removed);
                }
                VideoDecodersHolder.this.updateVisibility();
            }
        });
    }

    @Override
    public void onVideoClientStartsStreaming(Video.ClientStartsStreamingArgument args) {
        addClient(args.getClientId(), args.getDecoder());
    }

    /**
     * Called on decoder threads. Example: client 3 sends A and client 7 sends B, then client 3
     * sends C before the UI runs. The first frame posts the runnable, pendingFrames ends as {3:C,
     * 7:B}, and the single dispatch draws C and B.
     */
    @Override
    public void onVideoDecoderFrameGotDecoded(int clientId, Bitmap frame) {
        synchronized (this.pendingFrames) {
            this.pendingFrames.put(Integer.valueOf(clientId), frame);
            if (!this.dispatchScheduled) {
                this.dispatchScheduled = true;
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The batch is copied and cleared under the lock and then drawn outside
                        // it, so decoder threads can keep adding frames while the views update.
                        TreeMap<Integer, Bitmap> uiPendingFrames = new TreeMap<>();
                        synchronized (VideoDecodersHolder.this.pendingFrames) {
                            uiPendingFrames.putAll(VideoDecodersHolder.this.pendingFrames);
                            VideoDecodersHolder.this.pendingFrames.clear();
                            // The flag is reset in the same critical section as the copy, so any
                            // frame added afterwards schedules a fresh dispatch instead of waiting
                            // in the map.
                            VideoDecodersHolder.this.dispatchScheduled = false;
                        }
                        for (Map.Entry<Integer, Bitmap> entry : uiPendingFrames.entrySet()) {
                            Integer entryClientId = entry.getKey();
                            Bitmap entryFrame = entry.getValue();
                            if (VideoDecodersHolder.this.stopping) {
                                uiPendingFrames.clear();
                                return;
                            }
                            VideoOutputView videoView = null;
                            View clientView = null;
                            synchronized (VideoDecodersHolder.this.views) {
                                clientView = VideoDecodersHolder.this.views.get(entryClientId);
                            }
                            // Once a container exists, a placeholder is replaced with a real view
                            // built from the client's current decoder.
                            if (clientView == VideoDecodersHolder.this.placeholderView) {
                                // No container yet: keep the placeholder and drop this frame
                                if (VideoDecodersHolder.this.videoContainer == null) {
                                    continue;
                                }
                                clientView = VideoDecodersHolder.this.createClientView(entryClientId, VideoDecodersHolder.this.video.getClientDecoder(entryClientId));
                                VideoDecodersHolder.this.putClientView(entryClientId, clientView);
                            }
                            // No entry means the client was removed or never recorded; the frame
                            // is dropped after the current stack is logged.
                            if (clientView == null) {
                                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                                Log.e("FVVideoDecodersHolder", "Failed to get video output view for client: " + entryClientId + "\n");
                                for (int i = 0; i < stackTrace.length; i++) {
                                    Log.e("FVVideoDecodersHolder", "[" + i + "]" + stackTrace[i] + "\n");
                                }
                            } else {
                                videoView = (VideoOutputView) clientView.findViewById(R.id.video_output);
                            }
                            if (videoView != null) {
                                videoView.handleFrameDecoded(entryFrame);
                            }
                        }
                        uiPendingFrames.clear();
                    }
                });
            }
        }
    }
}
