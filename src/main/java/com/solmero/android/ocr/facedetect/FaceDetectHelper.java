/*
 * Picks a face detection activity when the class loads, using reflection to try the Minshi
 * activity class first and the Megvil one second, and keeps the choice in the shared static IMPL.
 * useMinshiSdk and useMegvilSdk replace IMPL for all later launches. Callers get an instance from
 * newFlow, which holds FaceDetectOptions. start hands those options to IMPL, which puts them into
 * an Intent under EXTRA_DETECT_OPTIONS and starts the chosen activity for a result from an
 * activity or fragment. The other EXTRA_ keys name result extras, and getActionString gives
 * readable labels for the ACTION_ codes.
 */
package com.solmero.android.ocr.facedetect;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.solmero.android.common.utils.Log;
import com.solmero.android.ocr.facedetect.exception.FindTargetSdkException;
import com.solmero.android.ocr.facedetect.exception.UnknowFaceDetectSdkException;

import java.util.ArrayList;

public class FaceDetectHelper {
  /**
   * Key under which setOptionsToIntent stores the options Parcelable and parseOptionsFromIntent
   * reads it back.
   */
  public static final String EXTRA_DETECT_OPTIONS = "extra_detect_options";
  /**
   * 人脸识别文件存储路径
   */
  public static final String EXTRA_FACE_DETECT_FILE = "extra_face_detect_file";
  /**
   * Megvil SDK扫描结果: 增量PEM
   */
  public static final String EXTRA_MEGVIL_FACE_DETECT_DELTA = "extra_megvil_face_detect_delta";
  /**
   * Megvil SDK扫描结果: 原始Bitmap数据
   */
  public static final String EXTRA_MEGVIL_FACE_DETECT_IMAGE = "extra_megvil_face_detect_image";

  /**
   * The action codes are not contiguous; getActionString maps each of these eight values to a
   * label and any other value to "WTF?!".
   */
  public static final int ACTION_UNKNOW = 0;
  public static final int ACTION_MOUTH_OPEN = 1;
  public static final int ACTION_EYE_CLOSE = 3;

  public static final int ACTION_HEAD_LEFT = 51;
  public static final int ACTION_HEAD_RIGHT = 52;
  public static final int ACTION_HEAD_UP = 53;
  public static final int ACTION_HEAD_DOWN = 54;

  public static final int ACTION_HEAD_SHAKE = 60;


  /**
   * Fully qualified names resolved with Class.forName at run time; they must match the activity
   * classes exactly, or lookup fails with ClassNotFoundException.
   */
  static final String MINSHI_SDK = "com.solmero.android.ocr.facedetect.minshi.FaceDetectActivity";
  static final String MEGVIL_SDK = "com.solmero.android.ocr.facedetect.megvil.FaceDetectActivity";

  /**
   * Set once when this class is first loaded; if findThirdSdk throws, class initialization fails
   * with ExceptionInInitializerError and the class cannot be used afterwards.
   */
  static IFaceDetect IMPL = findThirdSdk();

  /**
   * Replaces the shared IMPL, so every later start uses Minshi; if the class is missing it throws
   * FindTargetSdkException and IMPL keeps its previous value.
   */
  public static void useMinshiSdk() {
    Class<? extends Activity> activity;
    try {
      activity = findMinshiSdk();
    } catch (ClassNotFoundException e) {
      throw new FindTargetSdkException("can't find minshi sdk");
    }
    IMPL = new MinshiFaceDetectImpl(activity);
  }

  public static void useMegvilSdk() {
    Class<? extends Activity> activity;
    try {
      activity = findMegvilSdk();
    } catch (ClassNotFoundException e) {
      throw new FindTargetSdkException("can't find face++ sdk");
    }
    IMPL = new MegvilFaceDetectImpl(activity);
  }
  //
  // find third party sdk class implement
  // {{

  static Class<? extends Activity> findMinshiSdk() throws ClassNotFoundException {
    // The cast is unchecked, so a class that is found but is not an Activity is not rejected here.
    return (Class<? extends Activity>) Class.forName(MINSHI_SDK);
  }

  static Class<? extends Activity> findMegvilSdk() throws ClassNotFoundException {
    return (Class<? extends Activity>) Class.forName(MEGVIL_SDK);
  }

  /**
   * Prefers Minshi: if both classes exist Minshi wins; if only Megvil exists, the first lookup's
   * stack trace is printed and Megvil is used; if neither exists, it throws
   * UnknowFaceDetectSdkException.
   */
  private static IFaceDetect findThirdSdk() {
    Class<? extends Activity> activity = null;
    try {
      activity = findMinshiSdk();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    IFaceDetect impl;
    if (null != activity) {
      impl = new MinshiFaceDetectImpl(activity);
    } else {
      try {
        activity = findMegvilSdk();
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
      if (null != activity) {
        impl = new MegvilFaceDetectImpl(activity);
      } else {
        throw new UnknowFaceDetectSdkException(
            "can not find third face detect sdk,have you add dependencies in your build.gradle?");
      }
    }

    return impl;
  }
  /**
   * fragment version
   */
  private static void ftStartForResult(Fragment fragment,
                                       Class<? extends Activity> clazz,
                                       int requestCode,
                                       FaceDetectOptions options) {
    // The fragment's host activity serves as the Intent's context.
    final Activity activity = fragment.getActivity();
    final Intent canStart = new Intent(activity, clazz);
    setOptionsToIntent(options, canStart);
    fragment.startActivityForResult(canStart, requestCode);
  }

  /**
   * activity version
   */
  private static void atStartForResult(Activity activity,
                                       Class<? extends Activity> clazz,
                                       int requestCode,
                                       FaceDetectOptions options) {
    final Intent canStart = new Intent(activity, clazz);
    setOptionsToIntent(options, canStart);
    activity.startActivityForResult(canStart, requestCode);

  }

  /**
   * Returns the same Intent that was passed in, because putExtra returns its receiver, so calls
   * can chain.
   */
  public static Intent setOptionsToIntent(@NonNull FaceDetectOptions options, @NonNull Intent intent) {
    return intent.putExtra(EXTRA_DETECT_OPTIONS, options);
  }

  /**
   * Returns null when the Intent carries no options extra.
   */
  public static FaceDetectOptions parseOptionsFromIntent(@NonNull Intent intent) {
    return intent.getParcelableExtra(EXTRA_DETECT_OPTIONS);
  }


  /**
   * Compares against each action constant in turn; for example, 52 yields "head right", and 2,
   * which matches none, yields "WTF?!".
   */
  protected static String getActionString(int action) {
    return
        action == ACTION_EYE_CLOSE ? "eye close" :
            action == ACTION_HEAD_DOWN ? "head down" :
                action == ACTION_HEAD_LEFT ? "head left" :
                    action == ACTION_HEAD_RIGHT ? "head right" :
                        action == ACTION_HEAD_SHAKE ? "head shake" :
                            action == ACTION_HEAD_UP ? "head up" :
                                action == ACTION_MOUTH_OPEN ? "mouth open" :
                                    action == ACTION_UNKNOW ? "unknow" : "WTF?!";
  }

  /**
   * Appends each label followed by ", ", then deletes the last two characters; for [1, 52] the
   * result is "{actions: [mouth open, head right]}".
   */
  private static String printActions(@NonNull ArrayList<Integer> plans) {
    StringBuilder builder = new StringBuilder("{actions: [");
    for (int action : plans) {
      builder.append(getActionString(action)).append(", ");
    }
    builder.delete(builder.length() - 2, builder.length()).append("]}");
    return builder.toString();
  }
  //  }}
  //
  // impl interface
  // {{

  static class MinshiFaceDetectImpl implements IFaceDetect {

    /**
     * Activity class found by reflection; both start overloads launch it with the given options.
     */
    private Class<? extends Activity> activityClass;

    public MinshiFaceDetectImpl(@NonNull Class<? extends Activity> clazz) {
      this.activityClass = clazz;
    }

    @Override public void start(@NonNull Fragment fragment,
                                int requestCode,
                                @Nullable FaceDetectOptions options) {
      ftStartForResult(fragment, activityClass, requestCode, options);
    }

    @Override public void start(@NonNull Activity activity,
                                int requestCode,
                                @Nullable FaceDetectOptions options) {
      atStartForResult(activity, activityClass, requestCode, options);
    }
  }

  /**
   * Behaves the same as MinshiFaceDetectImpl; the two differ only in the activity class the caller
   * passes in.
   */
  static class MegvilFaceDetectImpl implements IFaceDetect {
    private Class<? extends Activity> activityClass;

    public MegvilFaceDetectImpl(@NonNull Class<? extends Activity> clazz) {
      this.activityClass = clazz;
    }

    @Override public void start(@NonNull Fragment fragment,
                                int requestCode,
                                @Nullable FaceDetectOptions options) {
      ftStartForResult(fragment, activityClass, requestCode, options);
    }

    @Override public void start(@NonNull Activity activity,
                                int requestCode,
                                @Nullable FaceDetectOptions options) {
      atStartForResult(activity, activityClass, requestCode, options);
    }
  }
  // }}

  public static FaceDetectHelper newFlow() {
    // Uses the fastBuild defaults: at least 3 actions, 0 allowed failures and a 10000 ms timeout.
    return newFlow(FaceDetectOptions.fastBuild());
  }

  public static FaceDetectHelper newFlow(FaceDetectOptions options) {
    return new FaceDetectHelper(options);
  }

  /**
   * Options are fixed per flow, but IMPL is read at each start call, so a later useMinshiSdk or
   * useMegvilSdk call changes which activity an existing flow launches.
   */
  private FaceDetectOptions detectOptions;

  private FaceDetectHelper(@NonNull FaceDetectOptions options) {
    this.detectOptions = options;
  }

  public void start(@NonNull Activity activity, int requestCode) {
    Log.debug("-FaceDetectHelper-", "start, options: " + detectOptions);
    IMPL.start(activity, requestCode, detectOptions);
  }

  public void start(@NonNull Fragment fragment, int requestCode) {
    Log.debug("-FaceDetectHelper-", "start, options: " + detectOptions);
    IMPL.start(fragment, requestCode, detectOptions);
  }
}
