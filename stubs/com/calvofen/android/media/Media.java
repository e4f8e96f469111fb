/*
 * Stand-in for the media engine (a device and a renderer, not rebuilt here): it keeps the state
 * the SDK reads and calls back as the engine would. Called members only.
 */
package com.calvofen.android.media;

import android.content.Context;

import com.calvofen.android.media.peer.PendingPeerCallback;
import com.calvofen.android.media.peer.SdpCandidate;
import com.calvofen.android.media.peer.SdpDescription;
import com.calvofen.android.media.peer.SdpMessage;
import com.calvofen.android.media.settings.AudioSettings;
import com.calvofen.android.media.video.CameraEnumerationAndroid;
import com.calvofen.android.media.video.VideoCapturerAndroid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Media {
    private final String mUserId;
    private final HashMap<String, MediaStream> mStreams = new HashMap<>();
    private final Map<String, MediaStream> mScreenStreams = new HashMap<>();
    private final Map<String, Integer> mPeerGains = new HashMap<>();
    private final Map<String, double[]> mPeerPositions = new HashMap<>();
    private final Map<VideoRenderer.Callbacks, MediaStream> mRenderers = new HashMap<>();
    private MediaStreamListener mListener;
    private AudioRoute mRoute = AudioRoute.ROUTE_PHONE;
    private boolean mMuted;
    private String mCamera;

    public Media(String userId, Context context, boolean videoOn, boolean microphoneOn,
                 AudioSettings settings) throws MediaException {
        if (null == userId || null == context || null == settings) {
            throw new MediaException("a user id, a context and audio settings are required");
        }
        mUserId = userId;
        mMuted = !microphoneOn;
        if (videoOn) mCamera = CameraEnumerationAndroid.getNameOfFrontFacingDevice();
    }

    public void setMediaStreamListener(MediaStreamListener listener) {
        mListener = listener;
    }

    public boolean isMuted() {
        return mMuted;
    }

    public void muteRecording() {
        mMuted = true;
    }

    public void unMuteRecording() {
        mMuted = false;
    }

    public void attachMediaStream(VideoRenderer.Callbacks renderer, MediaStream stream) {
        mRenderers.put(renderer, stream);
    }

    public void unattachMediaStream(VideoRenderer.Callbacks renderer, MediaStream stream) {
        mRenderers.remove(renderer);
    }

    /**
     * 0 without a stream; else 100 raised by the position gain and divided by the peer gain.
     */
    public int getPeerVuMeter(String peerId) {
        if (!mStreams.containsKey(peerId)) return 0;
        double[] position = mPeerPositions.get(peerId);
        Integer gain = mPeerGains.get(peerId);
        return (int) (100 * (1 + (null != position ? position[0] : 0)) / (null != gain ? gain : 1));
    }

    public List<AudioRoute> availableRoutes() {
        return new ArrayList<>(Arrays.asList(AudioRoute.values()));
    }

    public AudioRoute outputRoute() {
        return mRoute;
    }

    public void setOutputRoute(AudioRoute route) {
        mRoute = route;
    }

    public void changePeerGain(String peerId, int gain) {
        mPeerGains.put(peerId, gain);
    }

    public void changePeerPosition(String peerId, double gain, double pan) {
        mPeerPositions.put(peerId, new double[]{gain, pan});
    }

    public HashMap<String, MediaStream> getMapOfStreams() {
        return mStreams;
    }

    public void startVideo(String cameraName) throws MediaException {
        if (null == cameraName) throw new MediaException("no camera");
        mCamera = cameraName;
    }

    public void stopVideo() {
        mCamera = null;
    }

    public void switchCamera(VideoCapturerAndroid.CameraSwitchHandler handler) {
        boolean front = CameraEnumerationAndroid.BACK.equals(mCamera);
        mCamera = front ? CameraEnumerationAndroid.getNameOfFrontFacingDevice() : CameraEnumerationAndroid.BACK;
        handler.onCameraSwitchDone(front);
    }

    /**
     * Answers the offer of a peer: the callback gets the answer, then the peer's stream is added
     * (or updated when the peer already had one). An offer of slides content is a screen share.
     */
    public void createAnswerForPeer(String peerId, long ssrc, SdpDescription offer,
                                    List<SdpCandidate> candidates, boolean master,
                                    PendingPeerCallback callback) {
        String sdp = offer.getSdp() + "\r\na=answer-from:" + mUserId + (master ? " master" : "");
        callback.onMessage(new SdpMessage(new SdpDescription("answer", sdp)));

        MediaStream stream = new MediaStream(peerId);
        if (offer.getSdp().contains("a=content:slides")) {
            mScreenStreams.put(peerId, stream);
            if (null != mListener) mListener.onScreenStreamAdded(peerId, stream);
            return;
        }
        boolean known = mStreams.containsKey(peerId);
        mStreams.put(peerId, stream);
        if (null == mListener) return;
        if (known) {
            mListener.onStreamUpdated(peerId, stream);
        } else {
            mListener.onStreamAdded(peerId, stream);
        }
    }

    public void removePeer(String peerId) {
        if (null != mScreenStreams.remove(peerId) && null != mListener) {
            mListener.onScreenStreamRemoved(peerId);
        }
        if (null != mStreams.remove(peerId) && null != mListener) {
            mListener.onStreamRemoved(peerId);
        }
    }

    public void stop() {
        mStreams.clear();
        mScreenStreams.clear();
        mRenderers.clear();
        mCamera = null;
    }

    public enum AudioRoute {
        ROUTE_PHONE
    }

    public interface MediaStreamListener {
        void onStreamAdded(String peer, MediaStream stream);

        void onStreamUpdated(String userId, MediaStream stream);

        void onStreamRemoved(String userId);

        void onScreenStreamAdded(String userId, MediaStream stream);

        void onScreenStreamRemoved(String userId);
    }
}
