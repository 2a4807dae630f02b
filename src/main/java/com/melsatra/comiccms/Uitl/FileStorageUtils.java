/*
 * Roots all file work in one app-owned directory, picked once in the constructor: the external app
 * files directory if present, otherwise the internal files directory. Relative paths are resolved
 * against that root to check, create, write and read UTF-8 text, delete recursively, count
 * subfolders and list a folder's children. Listings are sorted by modification time or by a name
 * ranking from one of two nested comparators. The ranking puts plain numbers first, then
 * zero-padded numbers, then a small set of Chinese numerals, then all other names, and then orders
 * names within each group. Listed paths are made relative by removing a prefix string.
 */
package com.melsatra.comiccms.Uitl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 文件存储管理工具类
 */
public class FileStorageUtils {

    /**
     * Application context, read only by initBasePath to find the storage directories.
     */
    private final Context mContext;
    // 应用专属根目录（优先外部存储，不可用时为内部存储）
    private String mBasePath;

    // 构造：初始化基础路径
    public FileStorageUtils(Context context) {
        mContext = context.getApplicationContext();// 使用应用上下文，避免内存泄漏
        // Must run before any path method, because they all build on mBasePath, which stays null
        // until this call.
        initBasePath();
    }

    /**
     * 初始化文件存储的基础路径
     * 优先级：外部存储（应用专属） > 内部存储（应用私有）
     */
    private void initBasePath() {
        // 获取外部存储的应用专属目录（无需访问权限，自动绑定应用生命周期）
        File externalDir = mContext.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, so this branch
        // chooses the fallback.
        if (externalDir != null) {
            // The trailing separator lets callers of getBasePath append a relative path directly.
            // It also means that removing this prefix from an absolute path leaves no leading
            // slash.
            mBasePath = externalDir.getAbsolutePath() + File.separator;
        } else {
            // 外部存储不可用时，使用内部存储的应用私有目录
            mBasePath = mContext.getFilesDir().getAbsolutePath() + File.separator;
        }
        Log.d("FileStorage", "基础存储路径：" + mBasePath);
    }

    // 获取目录下的文件夹数量
    public int getDirCountInDir(String children) {
        // isDirExists rejects an empty name, so asking about the root itself ("") gives 0.
        if (!isDirExists(children)) return 0;
        // Plain concatenation is enough here because mBasePath already ends with a separator.
        File parentDir = new File(mBasePath + children);
        File[] files = parentDir.listFiles();
        // listFiles returns null when the path cannot be listed, and that case is counted as zero
        // folders.
        if (files!=null&& files.length!=0)
        {
            int count = 0;
            for (File file:files)
            {
                // Only direct children are counted; files and deeper levels are ignored. For
                // a/{b/, c/, x.txt} the result is 2.
                if (file.isDirectory()) count++;
            }
            return count;
        }else {
            return 0;
        }
    }

    // 递归获取目录下所有文件夹总数
    public int getDirCountInDirRecursive(String children) {
        if (!isDirExists(children)) return 0;
        File parentDir = new File(mBasePath + children);
        return countDirRecursive(parentDir);
    }

    // 递归统计所有文件夹数量（内部辅助方法）
    private int countDirRecursive(File dir) {
        // Guard for the recursion, which is entered only with directories from
        // getDirCountInDirRecursive or from the loop below.
        if (!dir.exists() || !dir.isDirectory()) return 0;

        File[] files = dir.listFiles();
        if (files == null || files.length == 0) return 0;

        int count = 0;
        for (File file : files) {
            // Each subfolder counts once plus all folders beneath it, and the starting folder is
            // not counted. For a/{b/{c/}, d/} the result is 3 (b, c, d).
            if (file.isDirectory()) {
                count++;
                // 递归统计子文件夹的文件夹数量
                count += countDirRecursive(file);
            }
        }
        return count;
    }

    /**
     * 获取指定路径下的所有文件列表
     * @param folderName 选择的文件夹
     * @return 文件名与路径，按照名字进行
     */

    public List<String> getFileListByNumberAsc(String folderName){
        // A missing or empty folder name gives an empty, modifiable list rather than null.
        if (!isDirExists(folderName)) {
            Log.w("FileStorage", "文件夹不存在：" + folderName);
            return new ArrayList<String>();
        }
        File folder = new File(mBasePath,folderName);
        File[] fileArray = folder.listFiles();
        if (fileArray==null || fileArray.length==0){
            Log.w("FileStorage","文件夹内无文件："+folder.getAbsolutePath());
            return new ArrayList<String>();
        }
        List<File> fileList=new ArrayList<File>();
        for (File file:fileArray){
            // Only regular files are kept, so subfolders never show up in the result.
            if (file.isFile()){
                fileList.add(file);
            }
        }
        // Sorts ascending by group, then by value. For 2.jpg, 10.jpg, 01.jpg, 一.jpg, a.jpg the
        // order is 2, 10, 01, 一, a.
        Collections.sort(fileList,new FileNumberComparator(true));
        List<String> resultList = new ArrayList<String>();
        for (File file : fileList) {
            // replace removes the base-path text, so an entry reads like "images/10.jpg", relative
            // to the storage root and not to folderName.
            String relParentPath = file.getAbsolutePath().replace(mBasePath, "");
            resultList.add(relParentPath);
            Log.d("FileStorage", "排序后文件：" + relParentPath); // 打印排序后文件
        }
        return resultList;
    }

    /**
     * 判断文件是否存在
     * @param relativePath 相对于应用专属目录的文件路径（例如：“images/test.jpg”）
     * @return 存在返回true，否则返回false
     */
    public boolean isFileExists(String relativePath) {
        // TextUtils.isEmpty covers both null and "".
        if (TextUtils.isEmpty(relativePath)) return false;

        File file = new File(mBasePath, relativePath);
        // 检查文件是否存在且为文件（非文件夹）
        boolean exists = file.exists() && file.isFile();
        // Also logs a warning when readFile or deleteFile uses this as a probe and the file is
        // absent.
        if (!exists) Log.w("FileStorage", "文件不存在：" + file.getAbsolutePath());
        return exists;
    }

    /**
     * 判断文件夹是否存在
     * @param dirPath 相对于应用专属目录的文件夹路径（例如：“images/”）
     * @return 存在返回true，若不存在返回false
     */
    public boolean isDirExists(String dirPath) {
        // An empty path returns false even though the root exists, so every method that checks
        // through here treats "" as missing.
        if (TextUtils.isEmpty(dirPath)) return false;

        File dir = new File(mBasePath, dirPath);
        // 检查是否存在且为文件夹（非文件）
        boolean exists = dir.exists() && dir.isDirectory();
        if (!exists) Log.w("FileStorage", "文件夹不存在：" + dir.getAbsolutePath());
        return exists;
    }

    /**
     * 创建多级文件夹（自动创建中间不存在的文件夹）
     * @param dirPath 相对于应用专属目录的文件夹路径（例如：“images/2025/08/”）
     * @return 文件夹的绝对路径；路径为空时返回基础路径
     */
    public String createDirs(String dirPath) {
        // An empty path returns the root without touching the disk.
        if (TextUtils.isEmpty(dirPath)) return mBasePath;
        File dir = new File(mBasePath, dirPath);
        // If something already exists here, even a plain file, it is left as is. The absolute path
        // is returned whether or not mkdirs succeeded.
        if (!dir.exists()) {
            boolean success = dir.mkdirs();
            if (success) {
                Log.d("FileStorage", "创建文件夹成功：" + dir.getAbsolutePath());
            } else {
                // Failure is only logged; callers get the path back and must check isDirExists
                // themselves to know the folder exists.
                Log.e("FileStorage", "创建文件夹失败：" + dir.getAbsolutePath());
            }
        }
        return dir.getAbsolutePath();
    }

    /**
     * 写入文件
     * @param relativePath 文件路径（含文件名，例如：“images/test.jpg”）
     * @param content 文件内容（字符串类型）
     * @return 写入成功返回true，失败返回false
     */
    public boolean writeFile(String relativePath, String content) {
        // Empty content is rejected, so this method never creates an empty file.
        if (TextUtils.isEmpty(relativePath) || TextUtils.isEmpty(content)) {
            Log.w("FileStorage", "文件路径或内容为空");
            return false;
        }

        // The parent's absolute path is turned back into a relative one for createDirs. For a file
        // directly in the root that string becomes "", and createDirs returns at once.
        File file = new File(mBasePath, relativePath);
        // 确保父文件夹存在
        createDirs((file.getParentFile().getAbsolutePath() + File.separator).replace(mBasePath,""));

        FileOutputStream fos = null;
        try {
            // Opens without append, so an existing file is truncated and replaced.
            fos = new FileOutputStream(file);
            // 使用UTF-8编码写入文本内容
            fos.write(content.getBytes(StandardCharsets.UTF_8));
            fos.flush();
            Log.d("FileStorage", "写入文件成功：" + file.getAbsolutePath());
            // The return inside try still runs the finally block, so the stream is closed on
            // success too.
            return true;
        } catch (IOException e) {
            Log.e("FileStorage", "写入文件失败：" + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            // 关闭流，避免资源泄漏
            if (fos != null) {
                try {
                    // A failure to close is only printed; the method's result has already been
                    // decided.
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取文件并返回字符串内容（仅支持文本文件）
     * @param relativePath 文件路径（例如：“images/test.txt”）
     * @return 文件内容（字符串类型），失败返回null
     */
    public String readFile(String relativePath) {
        // Null is returned both for a missing file and for an empty path.
        if (!isFileExists(relativePath)) return null;

        File file = new File(mBasePath, relativePath);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // 读取文件内容到字节数组
            byte[] buffer = new byte[(int) file.length()];
            fis.read(buffer);
            // 转换为字符串（UTF-8编码）
            String content = new String(buffer, StandardCharsets.UTF_8);
            Log.d("FileStorage", "读取文件成功：" + file.getAbsolutePath());
            return content;
        } catch (IOException e) {
            Log.e("FileStorage", "读取文件失败：" + e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取指定文件夹下的所有子项名称列表（按修改时间排序）
     * @param parentPath 相对于应用专属目录的父文件夹路径（例如：“images/”）
     * @param isAsc true：按修改时间升序（日期从早到晚）；false：降序（日期从晚到早）
     * @return 子项名称列表（相对于父文件夹的路径），失败返回空列表
     */
    public List<String> getDirListByTime(String parentPath, boolean isAsc) {
        // Lists every child, files included, not only subfolders.
        if (!isDirExists(parentPath)) return new ArrayList<>();

        File parentDir = new File(mBasePath, parentPath);
        File[] subDirs = parentDir.listFiles();
        if (subDirs == null || subDirs.length == 0) return new ArrayList<>();

        // 转换为List便于排序
        List<File> dirList = new ArrayList<>(Arrays.asList(subDirs));
        // 按修改时间排序
        Collections.sort(dirList, (f1, f2) -> {
            // lastModified gives 0 for a child removed since listing, which sorts it as the
            // oldest.
            long time1 = f1.lastModified();
            long time2 = f2.lastModified();
            // Descending order swaps the arguments instead of negating the result.
            return isAsc ? Long.compare(time1, time2) : Long.compare(time2, time1);
        });

        // 转换为相对路径列表
        List<String> resultList = new ArrayList<>();
        // Adding the separator makes stripped entries bare names, so …/images/ch1 becomes "ch1".
        String basePathWithSep = parentDir.getAbsolutePath() + File.separator;
        for (File dir : dirList) {
            String relPath = dir.getAbsolutePath().replace(basePathWithSep, "");
            resultList.add(relPath);
        }
        return resultList;
    }

    /**
     * 获取指定文件夹下的所有子项名称列表（按名字的数字大小排序）
     * @param parentPath 相对于应用专属目录的父文件夹路径（例如：“images/”）
     * @param isAsc true：按数字升序（1, 2, 3...）；false：降序（10, 9, 8...）
     * @return 子项名称列表（相对于父文件夹的路径），失败返回空列表
     */
    public List<String> getDirListByNumber(String parentPath, boolean isAsc) {
        // Files are listed together with folders, and all of them are ranked by name.
        if (!isDirExists(parentPath)) return new ArrayList<>();

        File parentDir = new File(mBasePath, parentPath);
        File[] subDirs = parentDir.listFiles();
        if (subDirs == null || subDirs.length == 0) return new ArrayList<>();

        // 转换为List便于排序
        List<File> dirList = new ArrayList<>(Arrays.asList(subDirs));
        // 按文件夹名的数字大小排序
        Collections.sort(dirList, new DirNumberComparator(isAsc));

        // 转换为相对路径列表
        List<String> resultList = new ArrayList<>();
        // Same prefix stripping as in getDirListByTime, giving names relative to parentPath.
        String basePathWithSep = parentDir.getAbsolutePath() + File.separator;
        for (File dir : dirList) {
            String relPath = dir.getAbsolutePath().replace(basePathWithSep, "");
            resultList.add(relPath);
        }
        return resultList;
    }

    // 自定义文件夹数字比较器（纯数字 < 0开头数字 < 汉字数字 < 其他）
    private static class DirNumberComparator implements Comparator<File> {
        /**
         * When false, every step is reversed, group order included, so "other" names come first
         * and plain numbers last.
         */
        private final boolean isAsc;
        public DirNumberComparator(boolean isAsc) {
            this.isAsc = isAsc;
        }
        @Override
        public int compare(File f1, File f2) {
            // Text after the last dot is dropped even for folders, so a folder named "1.5" is
            // ranked as "1".
            String name1 = getFileNameWithoutExtension(f1.getName());
            String name2 = getFileNameWithoutExtension(f2.getName());

            int weight1 = getWeight(name1);
            int weight2 = getWeight(name2);
            int weightDiff = Integer.compare(weight1, weight2);
            // The group decides first. Ascending, "2" (group 0) comes before "01" (group 1)
            // whatever their values.
            if (weightDiff != 0) return isAsc ? weightDiff : -weightDiff;

            // 权重相同后，按优先级匹配
            if (weight1 == 0) {// 纯数字
                // BigInteger takes digit strings of any length, such as millisecond timestamps.
                int numDiff = new BigInteger(name1).compareTo(new BigInteger(name2));// 按数值排序，再按字典序辅助
                // Plain numbers have no leading zeros, so equal values mean equal text and the
                // final compare returns 0.
                if (numDiff != 0) return isAsc ? numDiff : -numDiff;
            } else if (weight1 == 1) {// 0开头数字
                // Leading zeros are stripped before parsing (all but the last, so "00" is 0), and
                // "007" and "07" both compare as 7. The length check then breaks the tie, and in
                // ascending order the shorter "07" comes before "007".
                int numDiff = new BigInteger(name1.replaceFirst("^0+(?!$)", ""))
                        .compareTo(new BigInteger(name2.replaceFirst("^0+(?!$)", "")));// 按数值排序，再按长度、字典序辅助
                if (numDiff != 0) return isAsc ? numDiff : -numDiff;
                int lenDiff = Integer.compare(name1.length(), name2.length());
                if (lenDiff != 0) return isAsc ? lenDiff : -lenDiff;
            } else if (weight1 == 2) { // 汉字数字排序
                // This map stops at 十. A name like 十一 fails isHanNumber and falls into group 3
                // here.
                int num1 = convertHanToNumber(name1);
                int num2 = convertHanToNumber(name2);
                int numDiff = Integer.compare(num1, num2);
                if (numDiff != 0) return isAsc ? numDiff : -numDiff;
            }
            // 最终排序：字典序（升序）或逆字典序（降序）
            return isAsc ? name1.compareTo(name2) : name2.compareTo(name1);
        }

        // 移除扩展名（文件夹无扩展名，直接返回原名）
        private String getFileNameWithoutExtension(String fileName) {
            // The last dot is used, so "a.b.c" becomes "a.b". A name like ".x" becomes "", which
            // getWeight puts in group 3.
            int dotIndex = fileName.lastIndexOf(".");
            return dotIndex != -1 ? fileName.substring(0, dotIndex) : fileName;
        }

        // 获取优先级（值越小越优先）
        private int getWeight(String name) {
            // Empty names rank last among ascending groups.
            if (TextUtils.isEmpty(name)) return 3;
            // Groups are decided on the trimmed text, while later comparisons use the untrimmed
            // name.
            String trimmed = name.trim();
            // 优先级0：纯数字
            if (isPureNumber(trimmed)) return 0;
            // 优先级1：0开头数字
            if (isZeroLeadingNumber(trimmed)) return 1;
            // 优先级2：汉字数字
            if (isHanNumber(trimmed)) return 2;
            // 优先级3：其他字符
            return 3;
        }

        // 需要与FileNumberComparator一致的判定方法
        private boolean isPureNumber(String s) {
            if (s == null || s.isEmpty()) return false;
            // "0" alone counts as a plain number; any longer string starting with 0 goes to the
            // zero-padded group.
            if (s.equals("0")) return true;
            if (s.startsWith("0")) return false;
            for (int i = 0; i < s.length(); i++) {
                // Character.isDigit also accepts non-ASCII decimal digits such as full-width ones,
                // which BigInteger parses as well.
                if (!Character.isDigit(s.charAt(i))) return false;
            }
            return true;
        }
        private boolean isZeroLeadingNumber(String s) {
            // Length must be at least 2, so "0" is never classed as zero-padded.
            if (s == null || s.isEmpty() || s.length() <= 1) return false;
            if (!s.startsWith("0")) return false;
            for (int i = 0; i < s.length(); i++) {
                if (!Character.isDigit(s.charAt(i))) return false;
            }
            return true;
        }
        private boolean isHanNumber(String s) {
            if (s == null || s.isEmpty()) return false;
            // The map returns 0 for unknown text, so any positive value marks a known numeral.
            return convertHanToNumber(s) > 0;
        }
        private int convertHanToNumber(String s) {
            // Only whole-string matches count; "第一" or "一话" fall through to 0.
            switch (s) {
                case "一": return 1; case "二": return 2; case "三": return 3;
                case "四": return 4; case "五": return 5; case "六": return 6;
                case "七": return 7; case "八": return 8; case "九": return 9;
                case "十": return 10;
                default: return 0;
            }
        }
    }

    /**
     * 删除文件夹及其所有内容
     * @param dirPath 相对于应用专属目录的文件夹路径
     * @return 删除成功返回true，失败返回false
     */
    public boolean deleteDir(String dirPath) {
        // Rejecting an empty path keeps it from resolving to the storage root itself, which new
        // File(base, "") would name.
        if (TextUtils.isEmpty(dirPath)) {
            Log.w("FileStorage", "文件夹路径为空");
            return false;
        }

        File dir = new File(mBasePath, dirPath);
        // A folder that does not exist counts as deleted, because deleteFileOrDir returns true for
        // it.
        boolean success = deleteFileOrDir(dir);
        if (success) {
            Log.d("FileStorage", "删除文件夹成功：" + dir.getAbsolutePath());
        } else {
            Log.e("FileStorage", "删除文件夹失败：" + dir.getAbsolutePath());
        }
        return success;
    }

    /**
     * 删除单个文件
     * @param relativePath 文件路径（相对于应用专属目录）
     * @return 删除成功返回true，失败返回false
     */
    public boolean deleteFile(String relativePath) {
        // A missing file, an empty path, or a path that names a folder all take this branch and
        // return true; a folder is left in place, and deleteDir is the call for folders.
        if (!isFileExists(relativePath)) {
            Log.w("FileStorage", "文件不存在，视为删除成功：" + relativePath);
            return true;
        }

        File file = new File(mBasePath, relativePath);
        boolean success = file.delete();
        if (success) {
            Log.d("FileStorage", "删除文件成功：" + file.getAbsolutePath());
        } else {
            Log.e("FileStorage", "删除文件失败：" + file.getAbsolutePath());
        }
        return success;
    }

    // 递归删除文件或文件夹（内部辅助方法）
    private boolean deleteFileOrDir(File file) {
        // Treating an absent path as deleted makes repeated deletes succeed.
        if (!file.exists()) return true;

        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Each child's result is ignored here. If any child remains, the folder's own
                    // delete below fails, and that failure becomes the overall result.
                    deleteFileOrDir(child);
                }
            }
        }

        // File.delete removes a plain file or a folder that is now empty.
        return file.delete();
    }

    // 自定义文件号码比较器
    private static class FileNumberComparator implements Comparator<File> {
        /**
         * True for ascending. False reverses group order and every tie-break.
         */
        private final boolean isAsc;
        //定义工具正则表达式
        private final Pattern numberPattern = Pattern.compile("\\d+");

        public FileNumberComparator(boolean isAsc) {
            this.isAsc = isAsc;
        }

        @Override
        public int compare(File f1, File f2) {
            // "10.jpg" and "10.png" both reduce to "10", and as they are equal text the comparison
            // returns 0.
            String name1 = getFileNameWithoutExtension(f1.getName());
            String name2 = getFileNameWithoutExtension(f2.getName());

            // SortInfo keeps the trimmed text, so all later comparisons in this comparator use
            // trimmed names.
            SortInfo info1 = getSortInfo(name1);
            SortInfo info2 = getSortInfo(name2);

            int weightDiff = Integer.compare(info1.weight, info2.weight);
            if (weightDiff != 0) return isAsc ? weightDiff : -weightDiff;

            if (info1.weight == 0) {
                // Values of plain numbers are compared with BigInteger, so names longer than a
                // long can hold still order correctly.
                int numDiff = new BigInteger(info1.rawName).compareTo(new BigInteger(info2.rawName));
                if (numDiff != 0) return isAsc ? numDiff : -numDiff;
                return isAsc ? info1.rawName.compareTo(info2.rawName) : info2.rawName.compareTo(info1.rawName);
            } else if (info1.weight == 1) {
                // The lookahead keeps the final character, so "000" becomes "0" and "010" becomes
                // "10".
                String num1 = info1.rawName.replaceFirst("^0+(?!$)", "");
                String num2 = info2.rawName.replaceFirst("^0+(?!$)", "");
                int numDiff = new BigInteger(num1).compareTo(new BigInteger(num2));
                if (numDiff != 0) return isAsc ? numDiff : -numDiff;
                // Equal values with different padding are ordered by length. "01" and "001" are
                // both 1, and ascending puts "01" (2 chars) first.
                int lenDiff = Integer.compare(info1.rawName.length(), info2.rawName.length());
                if (lenDiff != 0) return isAsc ? lenDiff : -lenDiff;
                return isAsc ? info1.rawName.compareTo(info2.rawName) : info2.rawName.compareTo(info1.rawName);
            } else if (info1.weight == 2) {
                // This map runs up to 二十, so 十二 (12) sorts after 九 (9).
                int num1 = convertHanToNumber(info1.rawName);
                int num2 = convertHanToNumber(info2.rawName);
                int numDiff = Integer.compare(num1, num2);
                if (numDiff != 0) return isAsc ? numDiff : -numDiff;
                return isAsc ? info1.rawName.compareTo(info2.rawName) : info2.rawName.compareTo(info1.rawName);
            } else {
                // String.compareTo orders by UTF-16 code units and is case-sensitive, so "B" comes
                // before "a".
                return isAsc ? info1.rawName.compareTo(info2.rawName) : info2.rawName.compareTo(info1.rawName);
            }
        }

        //(1.jpg->1)
        private String getFileNameWithoutExtension(String fileName) {
            // A null or empty name gives "" rather than null, so later steps never see null.
            if (TextUtils.isEmpty(fileName)) return "";
            int dotIndex = fileName.lastIndexOf(".");
            return dotIndex != -1 ? fileName.substring(0, dotIndex) : fileName;
        }

        //(abc->{"abc",3})
        private SortInfo getSortInfo(String name) {
            // Empty names go to group 3 and compare by their text.
            if (TextUtils.isEmpty(name)) {
                return new SortInfo(name, 3);
            }
            String trimmed = name.trim();
            if (isPureNumber(trimmed)) {
                return new SortInfo(trimmed, 0);
            } else if (isZeroLeadingNumber(trimmed)) {
                return new SortInfo(trimmed, 1);
            } else if (isHanNumber(trimmed)) {
                return new SortInfo(trimmed, 2);
            } else {
                return new SortInfo(trimmed, 3);
            }
        }

        // 判断是否为纯数字字符串（如"0"、"1"、"123"、"9998"）
        private boolean isPureNumber(String s) {
            // Same rule as DirNumberComparator.isPureNumber: "0", or digits with no leading zero.
            if (s == null || s.isEmpty()) return false;
            if (s.equals("0")) return true;
            if (s.startsWith("0")) return false;
            for (int i = 0; i < s.length(); i++) {
                if (!Character.isDigit(s.charAt(i))) return false;
            }
            return true;
        }

        // 判断是否为0开头的数字字符串（如"01"、"001"）
        private boolean isZeroLeadingNumber(String s) {
            // At least two characters, starting with 0, all digits, such as "01" or "007".
            if (s == null || s.isEmpty() || s.length() <= 1) return false;
            if (!s.startsWith("0")) return false;
            for (int i = 0; i < s.length(); i++) {
                if (!Character.isDigit(s.charAt(i))) return false;
            }
            return true;
        }

        // 判断是否为汉字数字（支持一至二十，可扩展）
        private boolean isHanNumber(String s) {
            // Any name the map knows, 一 through 二十, is a numeral here.
            if (s == null || s.isEmpty()) return false;
            return convertHanToNumber(s) > 0;
        }

        // 汉字数字转阿拉伯数字
        private int convertHanToNumber(String s) {
            // Whole-string matches only; unknown text returns 0, which isHanNumber reads as "not a
            // numeral".
            switch (s) {
                case "一": return 1;
                case "二": return 2;
                case "三": return 3;
                case "四": return 4;
                case "五": return 5;
                case "六": return 6;
                case "七": return 7;
                case "八": return 8;
                case "九": return 9;
                case "十": return 10;
                case "十一": return 11;
                case "十二": return 12;
                case "十三": return 13;
                case "十四": return 14;
                case "十五": return 15;
                case "十六": return 16;
                case "十七": return 17;
                case "十八": return 18;
                case "十九": return 19;
                case "二十": return 20;
                default: return 0;
            }
        }
        // 辅助信息类
        private static class SortInfo {
            /**
             * Trimmed, extension-free name used for every comparison inside the group.
             */
            String rawName;
            int weight; // 优先级：0=纯数字，1=0开头数字，2=汉字数字，3=其他
            /**
             * Built only by getSortInfo, once per name on every compare call.
             */
            public SortInfo(String rawName, int weight) {
                this.rawName = rawName;
                this.weight = weight;
            }
        }
    }
    /**
     * 获取存储根目录（供外部直接拼接路径）
     *
     * @return 根目录路径（以/结尾）
     */
    public String getBasePath() {
        // Fixed at construction and always ends with a separator.
        return mBasePath;
    }

    /**
     * Sorts a fixed name list with a lambda that repeats the grouping rules and logs the list
     * before and after. It touches no files and does not call either comparator.
     */
    public void testSorting(){
        // Covers each group, including padded names whose values overlap plain ones ("010" and
        // "10").
        final String[] testNames = {
                "0.jpg",    // 纯数字0
                "1.jpg",    // 纯数字1
                "2.jpg",    // 纯数字2
                "3.jpg",    // 纯数字3
                "4.jpg",    // 纯数字4
                "5.jpg",    // 纯数字5
                "6.jpg",    // 纯数字6
                "7.jpg",    // 纯数字7
                "8.jpg",    // 纯数字8
                "9.jpg",    // 纯数字9
                "10.jpg",   // 纯数字10
                "001.jpg",  // 0开头数字
                "002.jpg",  // 0开头数字
                "010.jpg",  // 0开头数字
                "100.jpg",  // 纯数字100
                "一.jpg",   // 汉字数字
                "二.jpg",   // 汉字数字
                "三.jpg",   // 汉字数字
                "abc.jpg",  // 其他字符
                "test.jpg", // 其他字符
                "xyz.jpg"   // 其他字符
        };

        // The unsorted list is logged first so the sorted output below can be checked against it.
        Log.d("FileSortTest", "原始文件列表：");
        for (String name : testNames) {
            Log.d("FileSortTest", "  " + name);
        }
        // The array is copied into an ArrayList before sorting, so testNames keeps its original
        // order.
        List<String> fileList = new ArrayList<>(Arrays.asList(testNames));

        // 排序
        Collections.sort(fileList, (name1, name2) -> {
            // 移除扩展名（模拟 getFileNameWithoutExtension）
            String base1 = name1.substring(0, name1.lastIndexOf("."));
            // Every test name has an extension, so lastIndexOf finds a dot here.
            String base2 = name2.substring(0, name2.lastIndexOf("."));

            // 获取优先级（模拟 getWeight）
            int weight1 = getWeightForTest(base1);
            int weight2 = getWeightForTest(base2);

            // 比较优先级
            int weightDiff = Integer.compare(weight1, weight2);
            // Ascending only; there is no direction flag in this check.
            if (weightDiff != 0) return weightDiff;

            // 同一优先级内的排序（模拟 compare 逻辑）
            if (weight1 == 0) { // 纯数字
                // int parsing is enough for these small test values, unlike the comparators'
                // BigInteger.
                return Integer.compare(Integer.parseInt(base1), Integer.parseInt(base2));
            } else if (weight1 == 1) { // 0开头
                // Without the comparators' lookahead, an all-zero name would become ""; every
                // padded test name still keeps a nonzero digit, so "010" gives "10".
                String num1 = base1.replaceFirst("^0+", "");
                String num2 = base2.replaceFirst("^0+", "");
                int numDiff = Integer.compare(Integer.parseInt(num1), Integer.parseInt(num2));
                if (numDiff != 0) return numDiff;
                // Equal values fall back to length, as in the comparators; the test names have no
                // such ties.
                return Integer.compare(base1.length(), base2.length());
            } else if (weight1 == 2) { // 汉字数字
                // Uses the ten-character map, the same as DirNumberComparator's.
                int num1 = convertHanToNumberForTest(base1);
                int num2 = convertHanToNumberForTest(base2);
                return Integer.compare(num1, num2);
            } else { // 其他（字典序）
                return base1.compareTo(base2);
            }
        });

        // 打印排序后结果
        Log.d("FileSortTest", "排序后文件列表：");
        // Expected order: 0 through 10, then 100, then 001, 002, 010, then 一, 二, 三, then abc,
        // test, xyz.
        for (String name : fileList) {
            Log.d("FileSortTest", "  " + name);
        }
    }
    // 辅助方法：模拟 FileNumberComparator 的功能（简化版，用于测试）
    private int getWeightForTest(String s) {
        // Mirrors DirNumberComparator.getWeight: empty goes to 3, and the rest are classified on
        // trimmed text.
        if (s == null || s.isEmpty()) return 3;
        String trimmed = s.trim();
        if (isPureNumberForTest(trimmed)) return 0;
        if (isZeroLeadingNumberForTest(trimmed)) return 1;
        if (isHanNumberForTest(trimmed)) return 2;
        return 3;
    }

    /**
     * Same rule as the comparators' isPureNumber.
     */
    private boolean isPureNumberForTest(String s) {
        if (s == null || s.isEmpty()) return false;
        if (s.equals("0")) return true;
        if (s.startsWith("0")) return false;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) return false;
        }
        return true;
    }

    /**
     * Same rule as the comparators' isZeroLeadingNumber.
     */
    private boolean isZeroLeadingNumberForTest(String s) {
        if (s == null || s.isEmpty() || s.length() <= 1) return false;
        if (!s.startsWith("0")) return false;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) return false;
        }
        return true;
    }

    /**
     * Positive only for the ten characters in the map below.
     */
    private boolean isHanNumberForTest(String s) {
        if (s == null || s.isEmpty()) return false;
        return convertHanToNumberForTest(s) > 0;
    }

    /**
     * Maps 一 through 十 to 1 through 10 and anything else to 0.
     */
    private int convertHanToNumberForTest(String s) {
        switch (s) {
            case "一": return 1;
            case "二": return 2;
            case "三": return 3;
            case "四": return 4;
            case "五": return 5;
            case "六": return 6;
            case "七": return 7;
            case "八": return 8;
            case "九": return 9;
            case "十": return 10;
            default: return 0;
        }
    }
}
