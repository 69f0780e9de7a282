package net.ralranor.bobtime.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.ralranor.bobtime.LoginActivity;
import net.ralranor.bobtime.MyApplication;
import net.ralranor.bobtime.util.imageProcessing.blur.BoxBlur;
import net.ralranor.bobtime.util.manager.RecommendManager;
import net.ralranor.bobtime.util.manager.RefrigeratorManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers shared by the screens: units, toasts, dates, comment text, images and the
 * launcher badge.
 */
public class MyUtil {

    private static final String DAY_FORMAT = "yyyyMMdd";
    private static final String DATE_FORMAT = "yyyy.MM.dd";

    /** Index 0 is Sunday, so both 0 and 7 (weeknum counts Monday 1 .. Sunday 7) give "일". */
    private static final String[] WEEK_DAYS = {"일", "월", "화", "수", "목", "금", "토"};

    /** setBlur shrinks the picture by this factor before blurring; the view scales it back up. */
    private static final int BLUR_DOWNSCALE = 4;

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSnackBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Registering the same subscriber twice makes EventBus throw, so an object that is already
     * registered is left as it is.
     */
    public static void registerEventBus(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * How long ago an epoch-seconds time was: "방금 전" under a minute (and for times ahead of the
     * clock), then "N분 전", "N시간 전", "N일 전" up to six days, and the date (getDate) from
     * seven days on.
     */
    public static String getPassTime(long epochSeconds) {
        long passed = System.currentTimeMillis() / 1000 - epochSeconds;

        if (passed < 60) {
            return "방금 전";
        } else if (passed < 60 * 60) {
            return (passed / 60) + "분 전";
        } else if (passed < 24 * 60 * 60) {
            return (passed / (60 * 60)) + "시간 전";
        } else if (passed < 7 * 24 * 60 * 60) {
            return (passed / (24 * 60 * 60)) + "일 전";
        }
        return getDate(epochSeconds);
    }

    /** An epoch-seconds time as "yyyy.MM.dd" in the device time zone. */
    public static String getDate(long epochSeconds) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.KOREA).format(new Date(epochSeconds * 1000L));
    }

    /** The one-letter day name ("월") for a weeknum; callers append "요일" where they need it. */
    public static String getWeekDay(int weeknum) {
        return WEEK_DAYS[((weeknum % 7) + 7) % 7];
    }

    /** Today as yyyyMMdd, the form plan days use. */
    public static String getToday() {
        return new SimpleDateFormat(DAY_FORMAT, Locale.KOREA).format(new Date());
    }

    /**
     * The first day of the week before the one starting on the given yyyyMMdd day, i.e. seven days
     * earlier. A day that cannot be read is returned unchanged, so the caller requests nothing.
     */
    public static String getPreviousWeekFirstDay(String firstDay) {
        if (firstDay == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT, Locale.KOREA);
        format.setLenient(false);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(firstDay));
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            return firstDay;
        }
    }

    /**
     * Days since the item was stored, as the badge text: the "past" value of the object that
     * matches item_type ("I" ingredient, "R" recipe, "P" photo item). "" for any other type.
     */
    public static String getPastDay(RefrigeratorManager.Item item) {
        String past = null;
        if (StringUtils.equals(item.item_type, RefrigeratorManager.CONTENT_TYPE_INGREDIENT)) {
            past = item.ingredient.past;
        } else if (StringUtils.equals(item.item_type, RefrigeratorManager.CONTENT_TYPE_RECIPE)) {
            past = item.recipe.past;
        } else if (StringUtils.equals(item.item_type, RefrigeratorManager.CONTENT_TYPE_PICTEM)) {
            past = item.pictem.past;
        }
        return StringUtils.defaultString(past);
    }

    /**
     * Splits a comment into {name, text}. A comment that starts with a mention,
     * "{{member_no,nick}} text", gives {"nick", " text"} (the text keeps what follows "}}"); any
     * other comment gives {"", comment}. Callers show [0] in bold followed by [1].
     */
    public static String[] getParsedComment(String comment) {
        if (comment != null && comment.startsWith("{{") && comment.contains("}}")) {
            String[] elements = comment.split("\\}\\}", 2);
            String mention = elements[0].substring(2);
            int comma = mention.indexOf(',');
            if (comma >= 0) {
                return new String[]{mention.substring(comma + 1), elements[1]};
            }
        }
        return new String[]{"", StringUtils.defaultString(comment)};
    }

    public static boolean isValidEmail(String email) {
        return !StringUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Asks a guest to log in; the positive button opens LoginActivity. The caller shows it. */
    public static Dialog createLoginDialog(final Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle("로그인")
                .setMessage("로그인이 필요한 서비스입니다.\n로그인 하시겠습니까?")
                .setPositiveButton("로그인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivityForResult(intent, Const.REQUEST_CODE_LOGIN);
                    }
                })
                .setNegativeButton("취소", null)
                .create();
    }

    public static void showKeyboard(Activity activity) {
        // The editor may not be attached yet when this runs from onCreateView, so the window is
        // also told to show the keyboard once its focus settles.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void keepScreenOff(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * Loads the picture at url into the view, blurred: the pipeline shrinks it and runs a box blur
     * of the given radius (in pixels of the shrunk picture) over it.
     */
    public static void setBlur(Context context, SimpleDraweeView view, String url, int radius) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(new BlurPostprocessor(radius))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    private static class BlurPostprocessor extends BasePostprocessor {
        private final int mRadius;

        BlurPostprocessor(int radius) {
            mRadius = radius;
        }

        @Override
        public String getName() {
            return "BlurPostprocessor";
        }

        @Override
        public CacheKey getPostprocessorCacheKey() {
            return new SimpleCacheKey("blur:" + mRadius);
        }

        @Override
        public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
            int width = Math.max(1, sourceBitmap.getWidth() / BLUR_DOWNSCALE);
            int height = Math.max(1, sourceBitmap.getHeight() / BLUR_DOWNSCALE);
            CloseableReference<Bitmap> reference = bitmapFactory.createScaledBitmap(sourceBitmap, width, height, true);
            BoxBlur.blur(reference.get(), mRadius);
            return reference;
        }
    }

    /** A recipe card picture: the first image, with that image's colour behind it while loading. */
    public static void setRecipeImage(SimpleDraweeView view, RecommendManager.Recipe recipe) {
        String url = recipe.img_url;
        String bgColor = null;
        if (recipe.imgs != null && !recipe.imgs.isEmpty()) {
            url = recipe.imgs.get(0).img_url;
            bgColor = recipe.imgs.get(0).img_bgcolor;
        }
        view.getHierarchy().setPlaceholderImage(getColorDrawable(bgColor));
        view.setImageURI(StringUtils.isEmpty(url) ? null : Uri.parse(url));
    }

    /** A drawee hierarchy with the given colour as its background. */
    public static GenericDraweeHierarchy getBgHierarchy(Context context, String color) {
        return new GenericDraweeHierarchyBuilder(context.getResources())
                .setBackground(getColorDrawable(color))
                .build();
    }

    /**
     * A colour from the server's hex form, "RRGGBB" or "AARRGGBB" with or without '#'. Eight hex
     * digits overflow Integer.parseInt, so Color.parseColor reads it. Empty or unreadable values
     * give a transparent drawable.
     */
    public static Drawable getColorDrawable(String argb) {
        int color = Color.TRANSPARENT;
        if (!StringUtils.isEmpty(argb)) {
            try {
                color = Color.parseColor(argb.startsWith("#") ? argb : "#" + argb);
            } catch (IllegalArgumentException e) {
                Log.d("MyUtil", "unreadable colour: " + argb);
            }
        }
        return new ColorDrawable(color);
    }

    /** The largest centred circle of the bitmap, transparent outside it. */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /** Downloads and decodes a picture; null when it cannot be fetched. Blocks: worker threads only. */
    public static Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            Log.d("MyUtil", "getBitmapFromURL failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sets the number on the app's launcher icon through the launcher badge broadcast, naming the
     * package and launch activity MainActivity stored in the application.
     */
    public static void updateBadgeCount(MyApplication app, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", app.getBadgePackageName());
        intent.putExtra("badge_count_class_name", app.getBadgeClassName());
        app.sendBroadcast(intent);
    }

    /** Whether Google Play services, which push registration needs, are available on this device. */
    public static boolean checkPlayServices(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }
}
