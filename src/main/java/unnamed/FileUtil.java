/*
 * Static helpers that read and write text and bitmap files, copy assets, create and delete files
 * and directories, and remove media through the MediaStore. Many of them report failure as false,
 * null or a negative code instead of throwing, and print the stack trace. deleteMedia picks
 * deleteImage or deleteVideo by extension, and deleteVideo finds its content Uri through
 * queryMediaUri. deletePath sends files to deleteSingleFile and directories to the recursive
 * deleteDirectory. writeTextFile makes the parent folder through createDirectory first. Two
 * instance methods copy whole asset trees recursively.
 */
package unnamed;

import androidx.annotation.NonNull;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class FileUtil {
    /**
     * Categories returned by getFileType from a path's extension; Nul covers null, empty and
     * unmatched paths.
     */
    public enum FileType {
        Nul, PIC, REC, TMP
    }

    /**
     * Appended to a media path to name its thumbnail, so "a.jpg" gets "a.jpg.pic".
     */
    public static final String PIC_SUFFIX = ".pic";
    public static final String LOG_TAG = "LgFile";

    /**
     * Lines are appended without separators, so an asset holding "a\nb" comes back as "ab". The
     * reader uses the platform default charset. On IOException the method returns whatever was
     * read so far, which may be an empty string.
     */
    public static String readAssetText(@NonNull Context context, String filename) {
        StringBuilder str = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            try (InputStream is = am.open(filename);
                 BufferedReader bfi = new BufferedReader(new InputStreamReader(is))) {
                String s;
                while ((s = bfi.readLine()) != null) {
                    str.append(s);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str.toString();
    }

    /**
     * Returns false and writes nothing when the path or the content is null or empty. Any
     * exception while writing also gives false.
     */
    public static boolean writeTextFile(String path, String content) {
        if (TextUtils.isEmpty(path)) return false;
        if (TextUtils.isEmpty(content)) return false;

        try {
            File file = new File(path);
            //先确定存放路径存在
            createDirectory(file.getParent());
            //然后再删除文件
            if (file.exists()) file.delete();

            //开始保存文件
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                // getBytes encodes with the platform default charset.
                outputStream.write(content.getBytes());
                outputStream.flush();
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes only when external storage reports MEDIA_MOUNTED and returns false otherwise. Unlike
     * writeTextFile it does not create the parent directory, so a missing folder makes the open
     * fail and the method return false.
     */
    public static boolean writeExternalTextFile(String path, String content) {
        boolean writeSD = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            writeSD = true;
        }
        if (!writeSD) return false;
        try {
            File file = new File(path);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(content.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //删除本地相册（相机）图像，先通过相册内记录删除
    public static boolean deleteImage(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        boolean result = false;

        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The path is passed as a bound selection argument against the DATA column, and only the
        // row's _ID is fetched.
        Cursor cursor = MediaStore.Images.Media.query(cr, uri, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                uri = ContentUris.withAppendedId(uri, id);
                int count = context.getContentResolver().delete(uri, null, null);
                // Counts as success only when exactly one row was deleted.
                result = (count == 1);
            } else { //如果图片不在手机的共享图片数据库，就直接删除文件
                result = new File(filePath).delete();
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    //删除本地相册(相机)视频
    public static boolean deleteVideo(Context context, String filePath) {
        boolean result = false;
        if (context == null || TextUtils.isEmpty(filePath)) return false;

        Uri uri = null;
        // The internal volume is searched first; the external volume is tried only if no row is
        // found there.
        uri = queryMediaUri(context, filePath, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        if (uri == null) uri = queryMediaUri(context, filePath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        if (uri != null) {
            int count = context.getContentResolver().delete(uri, null, null);
            result = (count == 1);
        } else { //如果视频不在手机的共享图片数据库，就直接删除文件
            result = (new File(filePath)).delete();
        }

        return result;
    }

    /**
     * Decodes the full image, shrinks it by a whole-number factor based on height, and saves it as
     * a JPEG next to the source with PIC_SUFFIX. Returns false when the path is empty or the file
     * cannot be decoded.
     */
    public static boolean saveImageThumbnail(String filePath) {
        if (filePath == null || filePath.equals("")) return false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) return false;
        // Integer division, clamped at 1. For a 1000x2000 image the scale is 6, giving 166x333.
        // Any height under 640 gives scale 1, so the thumbnail keeps the full size.
        int scale = Math.max(bitmap.getHeight() / 320, 1);
        Bitmap b2 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / scale, bitmap.getHeight() / scale, true);
        return saveBitmap(b2, filePath + PIC_SUFFIX);
    }

    public static boolean saveVideoThumbnail(String filePath) {
        if (filePath == null || filePath.equals("")) return false;
        // If no frame can be taken, bitmap is null and saveBitmap returns false.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
        return saveBitmap(bitmap, filePath + PIC_SUFFIX);
    }

    public static boolean fileExists(String strFile) {
        boolean result = false;
        if (strFile != null && !strFile.equals("")) {
            try {
                File f = new File(strFile);
                if (f.exists()) result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Always encodes as JPEG at quality 100, whatever the target extension. Any existing file is
     * deleted first, and the parent directory must already exist.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath) {
        if (null == bitmap || null == filePath) return false;
        try {
            File file = new File(filePath);
            if (file.exists()) file.delete();
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static String joinPath(String dir, String fileName) {
        if (dir == null || dir.length() < 1) return null;
        int length = dir.length();
        String s = dir.substring(length - 1, length);
        // Adds a slash only when dir lacks a trailing one, so "a/" + "b" and "a" + "b" both give
        // "a/b". A null or empty dir gives null.
        if (s.equals("/")) return dir + fileName;
        return dir + "/" + fileName;
    }

    /**
     * Return codes: 0 means copied, or the target already existed and was left untouched; -1 means
     * a missing context, asset name or path; -2 means the target is a directory or the copy threw.
     */
    public static int copyAssetFile(Context context, String assetName, String filePath) {
        int result = 0;
        if (context == null || TextUtils.isEmpty(assetName)) return -1;
        if (TextUtils.isEmpty(filePath)) return -1;

        File file = new File(filePath);
        if (file.isDirectory()) {
            return -2;
        }

        if (file.exists()) {
            return result;
        }

        try {
            long timestamp = System.currentTimeMillis();
            try (InputStream is = context.getAssets().open(assetName);
                 FileOutputStream fos = new FileOutputStream(file)) {
                byte[] bytes = new byte[1024];
                int c;
                while ((c = is.read(bytes)) != -1) {
                    fos.write(bytes, 0, c);
                }
                fos.flush();
            }
            timestamp = System.currentTimeMillis() - timestamp;
        }
        catch (Exception e) {
            e.printStackTrace();
            result = -2;
        }
        return result;
    }

    /**
     * Copies the whole input in one transferFrom call. Every exception is caught, so the caller
     * has to inspect outFile to learn whether the copy worked.
     */
    public static void copyFile(File inFile, File outFile) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(inFile).getChannel();
            outChannel = new FileOutputStream(outFile).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (Exception ignored) {
        } finally {
            try {
                if (inChannel != null) inChannel.close();
                if (outChannel != null) outChannel.close();
            } catch (Exception ignored) { }
        }
    }

    /**
     * Returns true as soon as the path exists; otherwise returns whether mkdirs made the directory
     * and any missing parents.
     */
    public static boolean createDirectory(String directoryPath) {
        if (TextUtils.isEmpty(directoryPath)) return false;
        if (!directoryPath.endsWith(File.separator)) directoryPath = directoryPath + File.separator;
        File dirFile = new File(directoryPath);
        if (dirFile.exists()) return true;

        boolean isSuccess = dirFile.mkdirs();
        return isSuccess;
    }

    //创建目标文件，必要时先创建所在的目录
    public static boolean createFile(String destFilePath) {
        File file = new File(destFilePath);
        if (file.exists()) {
            return false;
        }
        if (destFilePath.endsWith(File.separator)) {
            return false;
        }
        if (!file.getParentFile().exists()) {
            if (!file.getParentFile().mkdirs()) {
                return false;
            }
        }
        // 创建目标文件
        try {
            if (file.createNewFile()) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * With a null dirPath the file goes into the system temp directory. Otherwise the directory is
     * created if needed. Returns the canonical path of a new empty file, or null on failure.
     * File.createTempFile throws IllegalArgumentException if the prefix is shorter than three
     * characters, and that is not caught here.
     */
    public static String createTempFilePath(String prefix, String suffix, String dirPath) {
        String filePath;
        if (dirPath == null) {
            try {
                File temp = File.createTempFile(prefix, suffix);
                filePath = temp.getCanonicalPath();
                return filePath;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        File dir = new File(dirPath);
        if (!dir.exists()) {
            if (!createDirectory(dirPath)) {
                return null;
            }
        }
        try {
            File temp = File.createTempFile(prefix, suffix, dir);
            filePath = temp.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return filePath;
    }

    /**
     * Matches a slash, a drive letter and a colon, another slash, then characters other than : ? "
     * > < *.
     */
    public static String WINDOWS_PATH_PATTERN = "/[A-Za-z]:/[^:?\"><*]*";
    public static boolean deletePath(String fullFileName) {
        // Paths shorter than two characters and the root "/" are refused before anything is
        // touched.
        if (fullFileName == null || fullFileName.length() < 2 || fullFileName.equals("/")) return false;
        File file = new File(fullFileName);
        if (!file.exists()) return false;
        if (file.isFile()) return deleteSingleFile(fullFileName);
        return deleteDirectory(fullFileName);
    }

    /**
     * Deletes depth-first: files directly, subdirectories recursively, then the emptied directory
     * itself. It stops at the first failure and leaves the remaining entries in place. Returns
     * true only when the directory itself was removed.
     */
    public static boolean deleteDirectory(String filePath) {
        boolean flag = true;
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) filePath = filePath + File.separator;
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) return false;
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteSingleFile(files[i].getAbsolutePath());
                if (!flag) break;
            }
            //删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;

        //删除空文件夹
        if (dirFile.delete()) return true;
        return false;
    }

    /**
     * Deletes only regular files; a directory or a missing path returns false.
     */
    public static boolean deleteSingleFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        boolean result = false;
        File file;
        try {
            file = new File(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            if (file.delete()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The media-store step runs only for these lowercase extensions, so ".JPG" skips it, and its
     * result is ignored. The return value comes only from the final direct delete: it is true only
     * if the file still exists after that step and is then deleted.
     */
    public static boolean deleteMedia(Context context, String mediaPath) {
        boolean result = false;
        if (TextUtils.isEmpty(mediaPath)) return false;
        if (mediaPath.endsWith(".jpg") || mediaPath.endsWith(".png") || mediaPath.endsWith(".gif") || mediaPath.endsWith(".jpeg")) {
            deleteImage(context, mediaPath);
        }
        else if (mediaPath.endsWith(".mov") || mediaPath.endsWith(".avi") || mediaPath.endsWith(".mp4")) {
            deleteVideo(context, mediaPath);
        }
        File file;
        try {
            file = new File(mediaPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            if (file.delete()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns 0 for a missing path, a directory or an exception, so 0 alone does not tell an empty
     * file apart from a failure.
     */
    public static long getFileLength(String filePath) {
        long fileLength = 0;
        try {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) fileLength = file.length();
        } catch (Exception e) {
            return 0;
        }
        return fileLength;
    }

    /*
     * 自动根据文件后缀获取文件类型
     * */
    public static FileType getFileType(String filePath) {
        FileType fileType = FileType.Nul;

        if (filePath == null || filePath.equals("")) return fileType;
        // Picture extensions are checked first, then recordings, then tmp, and the first match
        // wins. This list differs from deleteMedia's: it includes "st" and omits "gif".
        if (AppUtils.isExtensionIn(filePath, "jpg", "jpeg", "png")) fileType = FileType.PIC;
        else if (AppUtils.isExtensionIn(filePath, "mov", "avi", "mp4", "st")) fileType = FileType.REC;
        else if (AppUtils.isExtensionIn(filePath, "tmp")) fileType = FileType.TMP;

        return fileType;
    }

    /**
     * 获取文件大小
     * 文件的大小要么是用byte来计算，要么是用其倍数压缩单位，
     * 如：1024 个byte等于1K（KB），1024K等于1兆M（MB），
     * 1024M等于1G（GB）....
     * 1024GB等于1TB....
     */
    public static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis;
            fis = new FileInputStream(file);
            size = fis.available();
            fis.close();
        }
        return size;
    }

    /**
     * On SDK levels above 28 the app-specific external files directory is used. If that is null,
     * the shared external storage root is used instead. A non-empty subFolder is appended as a
     * child of the chosen path.
     */
    public static String getRecFolder(@NonNull Context context, String subFolder) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        int sdk = Build.VERSION.SDK_INT;
        if (sdk > 28) {
            File file = context.getExternalFilesDir(null);
            if (file != null) path = file.getPath();
        }
        if (!TextUtils.isEmpty(subFolder)) {
            path = new File(path, subFolder).getAbsolutePath();
        }
        return path;
    }

    //通过媒体文件路径，获取内容提供器的Uri地址
    public static Uri queryMediaUri(Context context, String filePath, Uri contentUri) {
        if (context == null || filePath == null || filePath.equals("") || contentUri == null) return null;
        File videoFile = new File(filePath);
        if (!videoFile.exists()) return null;

        String[] proj = {MediaStore.Video.Media._ID};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, MediaStore.Video.Media.DATA + "=?", new String[]{ videoFile.getAbsolutePath() }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            cursor.close();

            return Uri.withAppendedPath(contentUri, "" + id);
        }
        if (cursor != null) cursor.close();
        return null;
    }

    /**
     * Sizes the buffer from available(), reads it in a single call and decodes it as UTF-8.
     * Returns null for a null or missing file, or when reading throws.
     */
    public static String readTextFile(File path) {
        if (path == null) return null;

        String result = null;
        try {
            if (!path.exists()) return null;
            FileInputStream inputStream = new FileInputStream(path);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            result = new String(buffer, StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same reading steps as readTextFile, but takes a string path and returns null for an empty
     * one.
     */
    public static String readTextFromPath(String path) {
        if (TextUtils.isEmpty(path)) return null;
        String filename = null;
        try {
            File file = new File(path);
            if (!file.exists()) return null;
            FileInputStream inputStream = new FileInputStream(file);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            filename = new String(buffer, StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * Reads the file only while external storage is mounted. Any exception is swallowed and gives
     * null.
     */
    public static String readTextIfMounted(String path) {
        if (TextUtils.isEmpty(path)) return null;
        String filename = null;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(path);
                if (file.exists()) {
                    FileInputStream inputStream = new FileInputStream(file);
                    int size = inputStream.available();
                    byte[] buffer = new byte[size];
                    inputStream.read(buffer);
                    inputStream.close();
                    filename = new String(buffer, StandardCharsets.UTF_8);
                }
            }
        }
        catch (Exception ignored) { }
        return filename;
    }

    /**
     * Streams the whole Uri into memory in 1 KB chunks; IOException propagates to the caller.
     */
    public static byte[] readUriBytes(@NonNull Context context, Uri uri) throws IOException {
        try (InputStream iStream = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int len;
            while ((len = iStream.read(buffer)) != -1) byteBuffer.write(buffer, 0, len);
            return byteBuffer.toByteArray();
        }
    }

    /**
     * Unlike readAssetText, this keeps line breaks, reads the bytes as UTF-8 and turns each CRLF
     * into LF, so "a\r\nb" becomes "a\nb". A lone CR is left as it is. Returns null for an empty
     * name, null resources or a read failure.
     */
    public static String readAssetTextNormalized(String filename, Resources resources) {
        if (TextUtils.isEmpty(filename) || resources == null) return null;
        String result = null;
        try {
            InputStream inputStream = resources.getAssets().open(filename);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int c;
            while ((c = inputStream.read()) != -1) {
                outputStream.write(c);
            }
            byte[] bytes = outputStream.toByteArray();
            outputStream.close();
            inputStream.close();
            result = new String(bytes, "UTF-8");
            result = result.replaceAll("\\r\\n", "\n");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A non-empty list() result is treated as a directory: it is created, then each child is
     * copied recursively. An empty result means a single asset file, which is copied over any
     * existing target. All exceptions are ignored.
     */
    public void copyAssetDirectory(Context context, String assetName, String filePath) {
        try {
            String[] assets = context.getAssets().list(assetName);
            if (assets.length > 0) {
                File dir = new File(filePath);
                dir.mkdirs(); //先创建目录，再拷贝文件
                for (String asset : assets) {
                    copyAssetDirectory(context, assetName + "/" + asset, filePath + "/" + asset);
                }
            }
            else {
                try (InputStream is = context.getAssets().open(assetName);
                     FileOutputStream fos = new FileOutputStream(new File(filePath))) {
                    byte[] bytes = new byte[1024];
                    int c;
                    while ((c = is.read(bytes)) != -1) {
                        fos.write(bytes, 0, c);
                    }
                    fos.flush();
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Mirrors the asset tree under the app's files directory + asset path, creating directories
     * before recursing into them.
     */
    public void copyAssetsToData(Context context, String assetName) {
        try {
            String[] assets = context.getAssets().list(assetName);
            if (assets.length > 0) {
                File dir = new File(context.getFilesDir(), assetName);
                dir.mkdirs(); //先创建目录，再拷贝文件
                for (String asset : assets) {
                    String path = assetName + "/" + asset;
                    System.out.println("jdoe:\t" + path);
                    copyAssetsToData(context, path);
                    // Strips the last segment from path, which gives back the original assetName
                    // whenever the child name contains no '/'.
                    assetName = path.substring(0, path.lastIndexOf('/'));
                }
            } else {
                // Each file asset is written to the same relative path under getFilesDir(),
                // overwriting what is there.
                InputStream is = context.getAssets().open(assetName);
                FileOutputStream fos = new FileOutputStream(new File(context.getFilesDir(), assetName));
                byte[] bytes = new byte[1024];
                int c;
                while ((c = is.read(bytes)) != -1) {
                    fos.write(bytes, 0, c);
                }
                is.close();
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // PairListAdapter2 calls these AppUtils methods through FileUtil.
    public static void setFrameMargins(float left, float top, float width, float height, View view) { AppUtils.setFrameLayoutParams(left, top, width, height, view); }
    public static void setRoundBackground(int color, int strokeWidth, int strokeColor, float radius, View view) { AppUtils.setRoundBackground(color, strokeWidth, strokeColor, radius, view); }
}
