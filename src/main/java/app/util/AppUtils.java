/*
 * Static helpers for an Android app. They resolve a content, file or document Uri to a filesystem
 * path, build per-day DataBean lists for a calendar month, and format seconds as a Chinese
 * hours/minutes/seconds string. They also rotate a Bitmap, build a DNS manager from three
 * resolvers, and toggle whether an EditText accepts input. Path resolution sends document and
 * content Uris to getDataColumn, which reads the _data column. Both month builders share
 * getChineseWeekday and fill each DataBean with the day number, weekday, a yyyy-MM-dd string and a
 * today flag. The only state the class holds is the upload token read at class load.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.EditText;

import com.ralmerix.dev.bean.DataBean;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;

import java.io.IOException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppUtils
{
    /**
     * Read once, when the class loads, from the app.uploadToken system property, with the literal
     * default when the property is unset; later changes to the property are not picked up.
     */
    public static String uploadToken = System.getProperty("app.uploadToken", "YOUR_UPLOAD_TOKEN");

    /**
     * 通过uri获取文件的绝对路径
     *
     * @param context Context
     * @param uri     Uri
     * @return String
     */
    @SuppressLint("NewApi")
    public static String getFilePathFromUri(Context context, Uri uri)
    {
        String filePath = null;
        if (null == uri)
        {
            return null;
        }
        // Document Uris are handled by provider authority and return directly; a document Uri from
        // any authority not listed below yields null rather than falling through to the scheme
        // checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri))
        {
            // 如果是document类型的 uri, 则通过document id来进行处理
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority))
            {
                // External-storage ids have the form volume:relativePath; primary:DCIM/a.jpg
                // becomes the external storage directory plus /DCIM/a.jpg, while
                // ABCD-1234:Music/a.mp3 becomes /storage/ABCD-1234/Music/a.mp3.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                if ("primary".equals(type))
                {
                    return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + split[1];
                }
                return "/storage/" + type + "/" + split[1];
            }
            if ("com.android.providers.downloads.documents".equals(authority))
            { // DownloadsProvider
                String documentId = DocumentsContract.getDocumentId(uri);
                // A "raw:" id already carries the file path after the prefix. Any other id must be
                // numeric; one with another prefix (e.g. "msf:") gives no path.
                if (documentId.startsWith("raw:"))
                {
                    return documentId.replaceFirst("raw:", "");
                }
                try
                {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                    return getDataColumn(context, contentUri);
                }
                catch (NumberFormatException e)
                {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority))
            { // MediaProvider
                // 使用':'分割
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                // Media ids look like image:42; the prefix selects the Images, Video or Audio
                // table and the part after the colon is the row id appended to that table's Uri.
                String type = split[0];
                Uri contentUri;
                if ("image".equals(type))
                {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("video".equals(type))
                {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                else
                {
                    if (!"audio".equals(type))
                    {
                        return null;
                    }
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // The row id must be numeric, since parseLong's NumberFormatException is not
                // caught in this branch.
                return getDataColumn(context, ContentUris.withAppendedId(contentUri, Long.parseLong(split[1])));
            }
            return null;
        }
        // For non-document Uris, content Uris go through getDataColumn and file Uris return their
        // path part; any other scheme, or a null scheme, leaves filePath null.
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme))
        {
            // 如果是 content 类型的 Uri
            filePath = getDataColumn(context, uri);
        }
        else if (ContentResolver.SCHEME_FILE.equals(scheme))
        {
            // 如果是 file 类型的 Uri,直接获取对应的路径
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * 获取文件uri的绝对路径
     *
     * @param context Context
     * @param uri     Uri
     * @return String
     */
    public static String getDataColumn(Context context, Uri uri)
    {
        // Queries only the _data column and returns the first row's value. A null or empty cursor
        // gives null, and any exception during the query is printed and also gives null.
        Cursor cursor = null;
        String column = "_data";
        String[] projection = new String[]{column};
        try
        {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on every path, including the early return inside the try, so the cursor is
            // always closed once opened.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return null;
    }

    public static String toMonthDay(String date)
    {
        String[] split;
        // Expects a date such as 2020-03-07 12:00:00: the part after the first space is dropped
        // and month and day are joined, giving 03-07. A first token with fewer than two dashes
        // throws ArrayIndexOutOfBoundsException.
        if (ViewUtil.isEmpty(date))
        {
            return "";
        }
        date = date.split(" ")[0];
        split = date.split("-");
        return split[1] + "-" + split[2];
    }

    private static String getChineseWeekday(int dayOfWeek)
    {
        // Maps a Calendar.DAY_OF_WEEK constant to its Chinese short weekday label; any value
        // outside SUNDAY to SATURDAY returns null.
        String week = null;
        switch (dayOfWeek)
        {
            case Calendar.SUNDAY:
                week = "周日";
                break;
            case Calendar.MONDAY:
                week = "周一";
                break;
            case Calendar.TUESDAY:
                week = "周二";
                break;
            case Calendar.WEDNESDAY:
                week = "周三";
                break;
            case Calendar.THURSDAY:
                week = "周四";
                break;
            case Calendar.FRIDAY:
                week = "周五";
                break;
            case Calendar.SATURDAY:
                week = "周六";
                break;
            default:
                break;
        }
        return week;
    }

    public static List<DataBean> getCurrentMonthDays()
    {
        Calendar calendar;
        int date;
        List<DataBean> strList;
        boolean istoday;
        SimpleDateFormat formatter;
        DataBean dataDate;
        String day;
        SimpleDateFormat formatterX;
        strList = new ArrayList<>();
        // dd gives a zero-padded day that is stripped below, so 07 becomes 7; formatterX gives the
        // full yyyy-MM-dd string stored as upload data.
        formatter = new SimpleDateFormat("dd");

        formatterX = new SimpleDateFormat("yyyy-MM-dd");
        calendar = Calendar.getInstance();
        // Stepping back DAY_OF_MONTH days lands on the last day of the previous month; on the
        // 15th, fifteen single-day steps back reach that day.
        date = calendar.get(Calendar.DAY_OF_MONTH);
        // 上月
        for (int i = 0; i < date; i++)
        {
            // 1.减1天
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        // 天数每次循环重新获取, 加过第一天后即为本月的天数
        for (int i = 0; i < calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++)
        {
            // 1.加1天
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            // 3.判断该日期是否为今天
            istoday = (i == date - 1);
            // 2.加入list中
            {
                // Iteration i is day i + 1, so today is i == date - 1. On day 15 that is i = 14.
                dataDate = new DataBean();
                // Each iteration has already advanced one day, so the first entry is day 1 of the
                // current month and the list covers the whole month, past and future days alike.
                day = formatter.format(calendar.getTime());
                if (day.startsWith("0"))
                {
                    day = day.substring(1);
                }
                dataDate.setDay_txt(day);
                dataDate.setWeek(getChineseWeekday(calendar.get(Calendar.DAY_OF_WEEK)));
                dataDate.setUploadBackData(formatterX.format(calendar.getTime()));
                dataDate.setToday(istoday);
                strList.add(dataDate);

            }

        }
        return strList;
    }

    /**
     * 获取指定年月(yyyy-MM)的日期列表
     *
     * @param yearMonth 年月
     * @return List
     */
    public static List<DataBean> getMonthDays(String yearMonth)
    {
        int year;
        int month;
        Calendar calendar;
        boolean isCurrentMonth;
        int today;
        List<DataBean> list;
        // yearMonth must be yyyy-MM with the year in the first four characters and the month from
        // index 5 on, so 2024-03 gives year 2024 and month 3. Other shapes throw
        // NumberFormatException or StringIndexOutOfBoundsException.
        year = Integer.parseInt(yearMonth.substring(0, 4));
        month = Integer.parseInt(yearMonth.substring(5));
        calendar = Calendar.getInstance();
        isCurrentMonth = year == calendar.get(Calendar.YEAR) && month == calendar
                .get(Calendar.MONTH) + 1;
        if (isCurrentMonth)
        {
            // Only for the current month: calendar moves to this month's last day, which bounds the
            // loop below. today keeps the day number so it can be matched against m.
            today = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        else
        {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Setting day 1 and rolling DAY_OF_MONTH back by one wraps within the month to its
            // last day, so 2023-02 lands on day 28 and the loop runs once per day of that month.
            calendar.roll(Calendar.DAY_OF_MONTH, -1);
            // 非本月, 没有今天
            today = -1;
        }

        list = new ArrayList<>();
        // In both branches the calendar's day of month now equals the month's length, so m runs
        // from 1 to that length.
        for (int m = 1; m <= calendar.get(Calendar.DAY_OF_MONTH); m++)
        {
            DataBean data = new DataBean();
            String dateN;
            if (m < 10)
            {

                // Month and day are zero-padded by hand, so m = 5 in month 3 of 2024 gives
                // 2024-03-05, the same string stored as upload data.
                dateN = "" + year + "-" + (month < 10 ? "0" + month : month) + "-0" + m + "";
            }
            else
            {
                dateN = "" + year + "-" + (month < 10 ? "0" + month : month) + "-" + m + "";
            }
            data.setDay_txt("" + m + "");
            // The padded string is parsed back only to read its weekday; on a parse failure c
            // keeps the current time and the weekday is that of the current day.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            try
            {
                Date date = dateFormat.parse(dateN);
                c.setTime(date);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            // today is -1 for any month other than the current one, so no entry is flagged there.
            if (m == today)
            {
                data.setToday(true);
            }
            else
            {
                data.setToday(false);
            }
            data.setWeek(getChineseWeekday(c.get(Calendar.DAY_OF_WEEK)));
            data.setUploadBackData(dateN);
            list.add(data);

        }
        return list;

    }

    /**
     * 格式化时间
     *
     * @param duration 秒
     * @return 时分秒
     */
    public static String formatDuration(int duration)
    {

        // Splits seconds by size: 45 gives 45秒, 125 gives 2分5秒 and 3725 gives 1时2分5秒. Zero middle
        // units are kept, so 3605 gives 1时0分5秒, and negative input falls into the first branch
        // unchanged.
        if (duration < 60)
        {
            return (duration + "秒");
        }
        else if (duration < 3600)
        {
            return (duration / 60 + "分" + duration % 60 + "秒");
        }
        else
        {
            return (duration / 3600 + "时" + (duration % 3600) / 60 + "分" + (duration % 3600) % 60 + "秒");
        }
    }

    /**
     * 旋转图片
     *
     * @return Bitmap, 内存不足时为null
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate)
    {
        // The rotation pivot is the bitmap's centre, and createBitmap with filtering applies the
        // matrix to the full source area. An OutOfMemoryError while allocating the rotated copy is
        // swallowed and null is returned.
        Matrix matrix = new Matrix();
        matrix.setRotate(rotate, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
        try
        {
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return rotatedBitmap;
        }
        catch (OutOfMemoryError localOutOfMemoryError)
        {
        }
        return null;
    }

    /**
     * 创建七牛DNS解析管理器
     *
     * @return DnsManager
     */
    public static DnsManager createDnsManager(Context context)
    {
        // Builds a UDP resolver for a fixed address, an HTTP resolver for another fixed address
        // and the system resolver. It passes them to DnsManager in that order with
        // NetworkInfo.normal.
        Resolver udpDns = null;
        try
        {
            udpDns = new Resolver(InetAddress.getByName("223.5.5.5"), 3);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        DnspodFree httpDns = new DnspodFree("119.29.29.29", 3);
        IResolver systemDns = AndroidDnsServer.defaultResolver(context);
        IResolver[] dnses = new IResolver[]{udpDns, httpDns, systemDns};
        DnsManager dns = new DnsManager(NetworkInfo.normal, dnses);
        return dns;
    }


    /**
     * 设置限制输入框是否可编辑
     *
     * @param etWeight EditText
     * @param enabled  true可编辑
     *                 false禁用
     */
    public static void setEditTextEnabled(EditText etWeight, boolean enabled)
    {
        // Focus, touch focus and long-click are switched together so a disabled field can neither
        // take focus nor open a selection menu. TYPE_NULL stops typed input, and enabling always
        // sets plain TYPE_CLASS_TEXT, replacing any earlier input type.
        etWeight.setFocusable(enabled);
        etWeight.setFocusableInTouchMode(enabled);
        etWeight.setLongClickable(enabled);
        etWeight.setFocusable(enabled);
        etWeight.setInputType(enabled ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);
    }


}
