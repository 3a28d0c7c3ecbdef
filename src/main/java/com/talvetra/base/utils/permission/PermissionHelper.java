/*
 * Wraps runtime permission requests around XXPermissions, with each public request method passing
 * a group from PermissionConstants to one shared private method. That method asks from the
 * activity returned by ActivityManagerUtil and maps the library's callbacks onto two single-method
 * listeners, either of which may be null. Separately, it checks microphone access by starting a
 * recording with static AudioRecord settings and testing whether the recorder actually entered the
 * recording state.
 */
package com.talvetra.base.utils.permission;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.talvetra.base.utils.ActivityManagerUtil;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class PermissionHelper {
    public static void requestCamera(final OnPermissionGrantedListener grantedListener) {
        requestPermissions(grantedListener, PermissionConstants.GROUP_CAMERA);
    }
    public static void requestStorage(final OnPermissionGrantedListener grantedListener) {
        requestPermissions(grantedListener, PermissionConstants.GROUP_STORAGE);
    }
    public static void requestMicrophone(final OnPermissionGrantedListener grantedListener) {
        requestPermissions(grantedListener, PermissionConstants.GROUP_MICROPHONE);
    }
    public static void requestPhone(final OnPermissionGrantedListener grantedListener) {
        requestPermissions(grantedListener, PermissionConstants.GROUP_PHONE);
    }

    /**
     * This overload and the location one are the only public entry points that accept a denied
     * listener; the others never report a denial to the caller.
     */
    public static void requestPhone(final OnPermissionGrantedListener grantedListener, final OnPermissionDeniedListener deniedListener) {
        requestPermissions(grantedListener, deniedListener, PermissionConstants.GROUP_PHONE);
    }

    public static void requestSms(final OnPermissionGrantedListener grantedListener) {
        requestPermissions(grantedListener, PermissionConstants.GROUP_SMS);
    }

    public static void requestLocation(final OnPermissionGrantedListener grantedListener) {
        requestPermissions(grantedListener, PermissionConstants.GROUP_LOCATION);
    }

    public static void requestCalendar(final OnPermissionGrantedListener grantedListener) {
        requestPermissions(grantedListener, PermissionConstants.GROUP_CALENDAR);
    }

    public static void requestLocation(final OnPermissionGrantedListener grantedListener, final OnPermissionDeniedListener deniedListener) {
        requestPermissions(grantedListener, deniedListener, PermissionConstants.GROUP_LOCATION);
    }

    /**
     * Passing a null denied listener means a normal denial is silently dropped; only the settings
     * dialog path can still show anything.
     */
    private static void requestPermissions(final OnPermissionGrantedListener grantedListener,
                                           final String... permissions) {
        requestPermissions(grantedListener, null, permissions);
    }

    private static void requestPermissions(final OnPermissionGrantedListener grantedListener,
                                           final OnPermissionDeniedListener deniedListener,
                                           final String... permissions) {
        XXPermissions.with(ActivityManagerUtil.getAppManager().currentActivity())
                .permission(permissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // A partial grant of the group counts as a denial, so the granted listener
                        // runs only when every requested permission was given.
                        if (isAll) {
                            if (grantedListener != null) {
                                grantedListener.onPermissionGranted();
                            }
                        } else {
                            if (deniedListener != null) {
                                deniedListener.onPermissionDenied();
                            }
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // When the library reports the denial with quick set, the user gets the
                        // app-settings dialog instead, and the denied listener is not called in
                        // that case.
                        if (quick) {
                            DialogHelper.showOpenAppSettingDialog();
                        } else {
                            if (deniedListener != null) {
                                deniedListener.onPermissionDenied();
                            }
                        }
                    }
                });
    }


    public interface OnPermissionGrantedListener {
        void onPermissionGranted();
    }

    public interface OnPermissionDeniedListener {
        void onPermissionDenied();
    }


    public static void requestPhoneAndStorage(OnPermissionGrantedListener permissionGranted){
    }

    public static void requestMainPermission(OnPermissionGrantedListener permissionGranted, OnPermissionDeniedListener permissionDenied){
    }


    /**
     * These recorder settings are static and shared by every caller, so changing one alters every
     * later microphone check.
     */
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRateInHz = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Overwritten with the minimum buffer size at the start of each check.
     */
    public static int bufferSizeInBytes = 0;
    /**
     * Holds a recorder only while a check runs; both exit paths release it and set it back to
     * null.
     */
    public static AudioRecord audioRecord;
    /**
     * 判断是否有录音权限*/
    public static boolean isHasRecordPermission(Context context) {
        bufferSizeInBytes = 0;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        if (audioRecord == null) {
            audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat,
                    bufferSizeInBytes);
        }
        // A recorder that failed to initialize throws here; catching the exception lets the state
        // test below decide the result instead of crashing.
        try {
            //开始录音
            audioRecord.startRecording();
        } catch (IllegalStateException e){
            e.printStackTrace();
        }

        /*
         * 根据开始录音判断是否有录音权限
         */
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            // Not reaching the recording state is taken as no microphone permission; releasing and
            // clearing the field makes the next call build a fresh recorder.
            audioRecord.release();
            audioRecord = null;
            return false;
        }
        // Recording is stopped and the recorder released before returning, so the microphone is
        // freed once the check succeeds.
        audioRecord.stop();

        audioRecord.release();
        audioRecord = null;

        return true;
    }

}
