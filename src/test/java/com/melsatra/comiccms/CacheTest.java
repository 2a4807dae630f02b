/*
 * Checks chapter caching end to end against the CMS server: the details screen's cache list and
 * cache-all button, the reader's download sheet, the quota and reward-ad gate, offline reading
 * from the cache tab, and the file helpers' ordering and delete rules. Before each test the reward
 * switch is set to "ok", start.DAY_AD to "no", scrolling to vertical, and the down folder is
 * emptied, while AppTestBase starts and resets the server. The tests act through clicks and dialog
 * buttons, wait on row texts or dialog titles while downloads run, and check the saved files
 * through FileStorageUtils. pages() reads the offline reader's adapter list by reflection.
 */
package com.melsatra.comiccms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melsatra.comiccms.Uitl.FileStorageUtils;
import com.melsatra.comiccms.Uitl.ImageDownloader;
import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.start;
import com.melsatra.comiccms.activity.vwchapter;
import com.melsatra.comiccms.activity.vwcomic;
import com.melsatra.comiccms.activity.vwdownchapter;
import com.melsatra.comiccms.adapter.downcomicimageadapter;
import com.melsatra.comiccms.list.list_comicimage;
import com.yinli.sspad.sdk.YLAdSdk;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cms.CmsServer;

/** Caching chapters and reading them offline; the file and download rules under them. */
public class CacheTest extends AppTestBase {

    /**
     * Paths given to it are relative to the app's external files folder, as the full paths in the
     * offline test show.
     */
    private final FileStorageUtils files = new FileStorageUtils(RuntimeEnvironment.getApplication());

    @Before
    public void flags() {
        // These statics are reset before each test because tests change them: one turns the reward
        // switch off and the reader's switch rewrites verticalScroll.
        start.SHOW_JL = "ok";
        start.DAY_AD = "no";
        main.verticalScroll = "ok";
        // Clears chapters cached by earlier tests; a missing folder also counts as deleted.
        files.deleteDir("down");
    }

    /** main first (it makes main.imageDownloader), then the details screen a comic row opens, cache list shown. */
    private static vwcomic details(String cid) {
        open(main.class);
        vwcomic screen = open(vwcomic.class, new Intent(RuntimeEnvironment.getApplication(), vwcomic.class).putExtra("cid", cid));
        // The cache list has rows only once the comic's response has been applied.
        waitUntil(() -> count(screen.findViewById(R.id.downlist)) > 0);
        // One tap swaps the contents list for the cache list.
        screen.findViewById(R.id.showchapter).performClick();
        return screen;
    }

    private static void tap(RecyclerView list, int row) {
        // Laying the list out first makes getChildAt(row) return a row view.
        rows(list);
        list.getChildAt(row).findViewById(R.id.click).performClick();
    }

    private static String title(Dialog dialog) {
        // Dialogs without a title have no alertTitle view, which gives "".
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? "" : title.getText().toString();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle(0);
    }

    /** File names in a folder, in the order getFileListByNumberAsc gives. */
    private List<String> saved(String dir) {
        List<String> names = new ArrayList<>();
        // getFileListByNumberAsc returns full paths, so only the file names are kept for
        // comparison.
        for (String path : files.getFileListByNumberAsc(dir)) names.add(new File(path).getName());
        return names;
    }

    /** A saved page file (the stand-in's PNG) at a path under the storage root. */
    private void page(String path) throws Exception {
        // createDirs returns the parent folder; Files.copy throws if the page file already exists.
        File file = new File(files.createDirs(new File(path).getParent()), new File(path).getName());
        Files.copy(Paths.get("stubs/images/1.png"), file.toPath());
    }

    /** The page files the offline reader's list holds, in order. */
    @SuppressWarnings("unchecked")
    private static List<String> pages(vwdownchapter reader) throws Exception {
        // The adapter's list is private, so it is read by reflection.
        Field field = downcomicimageadapter.class.getDeclaredField("listComicimages");
        field.setAccessible(true);
        List<String> paths = new ArrayList<>();
        RecyclerView images = reader.findViewById(R.id.imagelist);
        for (list_comicimage image : (List<list_comicimage>) field.get(images.getAdapter())) paths.add(image.getImageurl());
        return paths;
    }

    @Test
    public void cacheListTapSavesOneChapterAndSpendsOneUse() {
        // A single use lets exactly one chapter be cached and leaves the quota at 0.
        vwcomic.thisdowns = 1;
        vwcomic screen = details("1");
        RecyclerView list = screen.findViewById(R.id.downlist);
        tap(list, 1);
        assertEquals("缓存提示", title(dialog()));
        // In these cache prompts the negative button is the one that starts the download.
        press(AlertDialog.BUTTON_NEGATIVE);
        waitUntil(() -> rows(list).get(1).contains("|完成|"));
        assertEquals("第2话 |完成|下载数量:3总共:3 2024-05-11", rows(list).get(1));
        // Page files are named by their index, and the numeric order gives 1, 2, 3.
        assertEquals(Arrays.asList("1.png", "2.png", "3.png"), saved("down/少年剑客/第2话"));
        assertEquals(0, vwcomic.thisdowns);
        // Only the tapped chapter gets a folder.
        assertEquals(1, files.getDirCountInDir("down/少年剑客"));
    }

    @Test
    public void cacheAllSavesEveryChapterThenShowsSummaryAndQuotaPrompt() {
        // Three uses for the three chapters of comic 2, so every chapter can be cached.
        vwcomic.thisdowns = 3;
        vwcomic screen = details("2");
        screen.findViewById(R.id.downloadall).performClick();
        assertEquals("即将缓存全部章节（共3章），移动数据下将消耗大量流量！", message(dialog()));
        press(AlertDialog.BUTTON_NEGATIVE);
        waitUntil(() -> title(dialog()).equals("缓存完成"));
        assertEquals("全部章节缓存完成！\n成功：3 章\n失败：0 章\n总共：3 章", message(dialog()));
        // Rows cached by cache-all show saved/total, as in 3/3, while a single tap shows 下载数量 and
        // 总共.
        assertEquals(Arrays.asList("第1话 |完成|3/3 2024-05-06", "第2话 |完成|4/4 2024-05-13", "第3话 |完成|3/3 2024-05-20"),
                rows(screen.findViewById(R.id.downlist)));
        assertEquals(Arrays.asList("1.png", "2.png", "3.png", "4.png"), saved("down/星河战记/第2话"));
        assertEquals(3, files.getDirCountInDir("down/星河战记"));
        assertEquals(0, vwcomic.thisdowns);

        // With no uses left, cache-all opens the quota prompt instead of the confirmation.
        screen.findViewById(R.id.downloadall).performClick();
        assertEquals("温馨提示", title(dialog()));
    }

    @Test
    public void chapterAnswersWithoutPicturesCountAsFailed() {
        vwcomic.thisdowns = 5;
        // Chapter picture requests now answer with success but with no pictures.
        CmsServer.answer("getChapterPics", "{\"msg\":\"获取成功\",\"data\":{}}");
        vwcomic screen = details("2");
        RecyclerView list = screen.findViewById(R.id.downlist);
        tap(list, 0);
        press(AlertDialog.BUTTON_NEGATIVE);
        waitUntil(() -> "数据解析失败！无法缓存，请重试！".equals(toast()));
        // The failed row keeps its name and time, with |失败 between them.
        assertEquals("第1话 |失败 2024-05-06", rows(list).get(0));

        screen.findViewById(R.id.downloadall).performClick();
        press(AlertDialog.BUTTON_NEGATIVE);
        waitUntil(() -> title(dialog()).equals("缓存完成"));
        assertEquals("全部章节缓存完成！\n成功：0 章\n失败：3 章\n总共：3 章", message(dialog()));
        // With nothing saved, not even the comic's folder is created.
        assertFalse(files.isDirExists("down/星河战记"));
    }

    @Test
    public void cachingAllAfterOneRowKeepsOneFolderPerChapter() {
        // Four uses: one for the row tap, then three for cache-all.
        vwcomic.thisdowns = 4;
        vwcomic screen = details("1");
        RecyclerView list = screen.findViewById(R.id.downlist);
        tap(list, 0);
        press(AlertDialog.BUTTON_NEGATIVE);
        waitUntil(() -> rows(list).get(0).contains("|完成|"));
        screen.findViewById(R.id.downloadall).performClick();
        press(AlertDialog.BUTTON_NEGATIVE);
        waitUntil(() -> title(dialog()).equals("缓存完成"));
        // The row cached first shows the cache-all format afterwards, because cache-all fetched it
        // again.
        assertEquals("第1话 |完成|4/4 2024-05-04", rows(list).get(0));
        // Caching the chapter a second time reuses its folder rather than adding another one.
        assertEquals(Arrays.asList("第1话", "第2话", "第3话"), files.getDirListByNumber("down/少年剑客", true));
    }

    @Test
    public void spentQuotaAsksForRewardAdAndDownloadsNothingUntilRewarded() {
        vwcomic.thisdowns = 0;
        vwcomic screen = details("1");
        RecyclerView list = screen.findViewById(R.id.downlist);
        tap(list, 0);
        assertEquals("当前可缓存章节次数为 0 ，观看一个视频广告即可获得10次缓存章节次数。", message(dialog()));
        press(AlertDialog.BUTTON_NEGATIVE);
        // No reward was granted, so the ad load fails, the error toast appears and the quota stays
        // at 0.
        assertEquals("请求广告失败！请重试！", toast());
        assertEquals(0, vwcomic.thisdowns);
        assertFalse(files.isDirExists("down/少年剑客"));

        // The next ad load completes with a reward.
        YLAdSdk.grantNextReward();
        tap(list, 0);
        press(AlertDialog.BUTTON_NEGATIVE);
        waitUntil(() -> title(dialog()).equals("恭喜您O(∩_∩)O"));
        // A completed view adds 10 to the empty quota.
        assertEquals(10, vwcomic.thisdowns);
        tap(list, 0);
        // With uses available, the tap now reaches the ordinary cache prompt.
        assertEquals("缓存提示", title(dialog()));

        // Without "ok" in the reward switch there is no quota.
        start.SHOW_JL = "no";
        vwcomic.thisdowns = 0;
        tap(list, 0);
        assertEquals("缓存提示", title(dialog()));
    }

    @Test
    public void readerDownloadSheetCachesChapterThenAsksForAd() {
        // The reader's sheet spends its own counter, vwchapter.thisdowns, not the one on vwcomic.
        vwchapter.thisdowns = 2;
        vwcomic comic = details("1");
        comic.findViewById(R.id.ljydbtn).performClick();
        // The read button starts vwchapter, and follow opens it from the recorded intent.
        vwchapter reader = follow(vwchapter.class);
        reader.findViewById(R.id.showdown).performClick();
        RecyclerView sheet = reader.findViewById(R.id.downlist);
        tap(sheet, 0);
        press(AlertDialog.BUTTON_NEGATIVE);
        waitUntil(() -> rows(sheet).get(0).contains("|完成|"));
        assertEquals("第1话 |完成|下载数量:4总共:4 2024-05-04", rows(sheet).get(0));
        assertEquals(Arrays.asList("1.png", "2.png", "3.png", "4.png"), saved("down/少年剑客/第1话"));
        // One use spent: 2 becomes 1.
        assertEquals(1, vwchapter.thisdowns);

        // Reordering lays the rows out again; caching the row once more still uses the chapter's folder.
        files.deleteDir("down");
        // Two taps reverse the order and restore it, leaving chapter 1 as row 0 again.
        reader.findViewById(R.id.hcfanzhuan).performClick();
        reader.findViewById(R.id.hcfanzhuan).performClick();
        tap(sheet, 0);
        press(AlertDialog.BUTTON_NEGATIVE);
        waitUntil(() -> files.isDirExists("down/少年剑客"));
        waitUntil(() -> rows(sheet).get(0).contains("|完成|"));
        assertEquals(Arrays.asList("第1话"), files.getDirListByNumber("down/少年剑客", true));
        // The second download spends the last use, so the next tap gets the quota prompt.
        assertEquals(0, vwchapter.thisdowns);
        tap(sheet, 1);
        assertEquals("温馨提示", title(dialog()));

        // The status stays in the sheet: the comic's chapter names are unchanged.
        comic.findViewById(R.id.ljydbtn).performClick();
        // The read button's toast names the comic's chapter, which is still plain 第1话 without any
        // cache status.
        assertTrue(toast().endsWith("：第1话"));
    }

    @Test
    public void cacheTabListsOpensReadsAndDeletesOfflineComics() throws Exception {
        // Pages are created out of order to check that the reader sorts them numerically as 1, 2,
        // 10.
        for (String p : new String[]{"10", "2", "1"}) page("down/少年剑客/第1话/" + p + ".png");
        page("down/少年剑客/第2话/1.png");
        page("down/星河战记/第1话/1.png");
        main home = open(main.class);
        home.findViewById(R.id.main_menu_down).performClick();
        RecyclerView list = home.findViewById(R.id.hclist);
        // Each row shows the comic's folder name and how many chapter folders it holds.
        assertEquals(Arrays.asList("星河战记 已缓存:1章", "少年剑客 已缓存:2章"), rows(list));

        tap(list, 1);
        vwdownchapter reader = follow(vwdownchapter.class);
        assertEquals("少年剑客", ((TextView) reader.findViewById(R.id.bt)).getText().toString());
        assertEquals(Arrays.asList("第1话", "第2话"), rows(reader.findViewById(R.id.chapterlist)));
        String dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/down/少年剑客/第1话/";
        // Page paths are absolute, under the external files folder, in numeric order.
        assertEquals(Arrays.asList(dir + "1.png", dir + "2.png", dir + "10.png"), pages(reader));
        reader.findViewById(R.id.syz).performClick();
        // The first chapter has no previous one; the next chapter, 第2话, has a single page, and
        // nothing comes after it.
        assertEquals("没有上一章了！", toast());
        reader.findViewById(R.id.xyz).performClick();
        assertEquals(1, pages(reader).size());
        reader.findViewById(R.id.xyz).performClick();
        assertEquals("没有下一章了！", toast());
        reader.findViewById(R.id.showml).performClick();
        // Choosing chapter 1 in the contents list reloads its 3 pages and hides the sheet.
        tap(reader.findViewById(R.id.chapterlist), 0);
        assertEquals(3, pages(reader).size());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, vwdownchapter.bottomSheetBehavior.getState());
        RecyclerView images = reader.findViewById(R.id.imagelist);
        reader.findViewById(R.id.hstswitch).performClick();
        // The switch flips the image list to horizontal and writes "no" into main.verticalScroll;
        // a second tap restores vertical.
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) images.getLayoutManager()).getOrientation());
        assertEquals("no", main.verticalScroll);
        reader.findViewById(R.id.hstswitch).performClick();
        assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) images.getLayoutManager()).getOrientation());
        reader.findViewById(R.id.end).performClick();
        assertTrue(reader.isFinishing());

        // Another comic opens at its own first chapter.
        tap(list, 0);
        vwdownchapter other = follow(vwdownchapter.class);
        // A one-chapter comic opens at its only chapter, which has a single page.
        assertEquals(Arrays.asList(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/down/星河战记/第1话/1.png"), pages(other));
        // A chapter past the last one is refused and the reader closes.
        vwdownchapter.loadComicImage(other, 1, false, 0);
        assertEquals("该章节不存在！", toast());
        // The finish is posted, so the looper has to run before isFinishing turns true.
        idle(0);
        assertTrue(other.isFinishing());

        rows(list);
        list.getChildAt(1).findViewById(R.id.click).performLongClick();
        assertEquals("是否删除该缓存？", message(dialog()));
        // In the delete prompt the positive button cancels and keeps the folder.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(files.isDirExists("down/少年剑客"));
        list.getChildAt(1).findViewById(R.id.click).performLongClick();
        // The negative button deletes, and the cache tab's list drops the comic.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("删除成功！", toast());
        assertFalse(files.isDirExists("down/少年剑客"));
        assertEquals(Arrays.asList("星河战记 已缓存:1章"), rows(home.findViewById(R.id.hclist)));
    }

    @Test
    public void numberOrderingOfFilesAndFolders() throws Exception {
        // The names mix plain numbers, leading zeros, a value beyond the int range, Chinese
        // numerals and other text.
        for (String name : new String[]{"10", "2", "1700000000000", "1", "007", "07", "00", "01", "十一", "三", "一", "abc", "第1话"}) {
            files.writeFile("sort/" + name + ".png", "x");
        }
        files.createDirs("sort/sub");
        List<String> asc = new ArrayList<>();
        // Expected order: plain numbers by value (1700000000000 needs a long), then the
        // zero-padded names 00, 01, 07, 007, then 一 三 十一, then other names; the sub folder is left
        // out of the file list.
        for (String name : new String[]{"1", "2", "10", "1700000000000", "00", "01", "07", "007", "一", "三", "十一", "abc", "第1话"}) asc.add("sort/" + name + ".png");
        assertEquals(asc, files.getFileListByNumberAsc("sort"));

        for (String name : new String[]{"十一", "1", "abc", "10", "07", "十", "2", "007", "1700000000000", "一", "00", "01"}) files.createDirs("dirs/" + name);
        // Folders know 一 to 十 only: 十一 sorts with the other names.
        List<String> dirs = Arrays.asList("1", "2", "10", "1700000000000", "00", "01", "07", "007", "一", "十", "abc", "十一");
        // Descending order is the exact reverse of ascending, shown below.
        assertEquals(dirs, files.getDirListByNumber("dirs", true));
        List<String> desc = new ArrayList<>(dirs);
        Collections.reverse(desc);
        assertEquals(desc, files.getDirListByNumber("dirs", false));

        // A missing folder yields empty lists rather than null.
        assertTrue(files.getFileListByNumberAsc("none").isEmpty());
        assertTrue(files.getDirListByNumber("none", true).isEmpty());
    }

    @Test
    public void deletesRemoveFoldersWithTheirContentsAndMissingFilesCountAsDeleted() {
        files.writeFile("down/a/1/1.png", "x");
        files.writeFile("down/a/2.png", "x");
        // The nested folder and its files are deleted while the parent down folder stays; a
        // missing folder returns true and an empty path returns false.
        assertTrue(files.deleteDir("down/a"));
        assertFalse(files.isDirExists("down/a"));
        assertTrue(files.isDirExists("down"));
        assertTrue(files.deleteDir("down/missing"));
        assertFalse(files.deleteDir(""));

        files.writeFile("ls/x.comic", "{}");
        assertTrue(files.deleteFile("ls/x.comic"));
        assertFalse(files.isFileExists("ls/x.comic"));
        // Deleting a file that is already gone still returns true.
        assertTrue(files.deleteFile("ls/x.comic"));
    }

    @Test
    public void downloaderNamesFilesFromUrlsAndCountsEveryFailure() {
        // The cases: a plain name, a file= query that names the file, a 404, a path without an
        // extension, a name=.. query, and an empty URL.
        List<String> urls = Arrays.asList(
                "https://img.example/101/1.png",
                "https://img.example/101/2.png?file=two.png&from=/",
                "https://img.example/101/99.png",
                "https://img.example/101/page",
                "https://img.example/101/3.png?name=..&from=/",
                "");
        Map<String, String> failed = new HashMap<>();
        // The slots hold how many times completion ran, then the success, failure and total
        // counts.
        int[] done = new int[4];
        new ImageDownloader(RuntimeEnvironment.getApplication()).downloadImages(urls, "dl", new ImageDownloader.DownloadCallback() {
            public void onDownloadProgress(String url, int progress, long downloadedBytes, long totalBytes) {
            }

            public void onDownloadSuccess(String url, String filePath) {
            }

            public void onDownloadFailed(String url, String errorMsg) {
                failed.put(url, errorMsg);
            }

            public void onAllDownloadCompleted(int successCount, int failCount, int totalCount) {
                done[0]++;
                done[1] = successCount;
                done[2] = failCount;
                done[3] = totalCount;
            }
        });
        waitUntil(() -> done[0] > 0);
        // More idling after the first completion would let a second completion call show up in the
        // count.
        idle(100);
        // One completion, 2 saved, 4 failed, 6 in all.
        assertEquals("[1, 2, 4, 6]", Arrays.toString(done));
        // The file= query value replaces the path's 2.png as the saved name.
        assertEquals(Arrays.asList("1.png", "two.png"), saved("dl"));
        assertEquals("下载异常：服务器响应错误：404", failed.get("https://img.example/101/99.png"));
        assertTrue(failed.get("https://img.example/101/page").startsWith("下载异常：无法从URL中提取有效文件名"));
        assertEquals("下载异常：文件名无效：..", failed.get("https://img.example/101/3.png?name=..&from=/"));
        // An empty URL fails with its own message, without the 下载异常 prefix.
        assertEquals("URL为空", failed.get(""));
    }
}
