/*
 * Keeps two character tries of sensitive words and uses them to find, report and mask words in
 * text. The main trie is built on a disk IO thread from a file that is downloaded once from a
 * given URL and kept under the sensitive-file path. It falls back to the bundled "sensitive_words"
 * asset when the URL is empty or the download leaves no file, and the finished trie is published
 * to sensitiveWordMap in one assignment. The group trie is built synchronously by initGroup from a
 * string split on full-width commas. Both tries share one walk: a scan calls the length matcher at
 * each start index, and the replace methods mask each found word everywhere and pass a
 * comma-joined word list to onReplaceDone.
 */
package com.talvetra.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.encrypt.EncryptFileUtil;
import com.talvetra.lib_im.utils.AppExecutors;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.download.FileDownloadService;
import com.talvetra.net.http.utils.LogUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class SensitiveWordsUtils {
    /**
     * Double-checked locking in getInstance relies on this being volatile, so a thread that sees a
     * non-null instance also sees its constructed Retrofit client.
     */
    private static volatile SensitiveWordsUtils instance;
    // 字典
    public static volatile HashMap sensitiveWordMap;
    /**
     * Root of the group trie. Each node maps a Character to a child node and holds an "isEnd"
     * entry of "0" or "1". Unlike sensitiveWordMap, initGroup assigns this map first and then
     * fills it in place.
     */
    public static HashMap sensitiveWordGroupMap;

    /**
     * 最小匹配规则
     */
    public static final int MinMatchTYpe = 1;
    /**
     * 最大匹配规则
     */
    public static final int MaxMatchType = 2;
    private static final String TAG = SensitiveWordsUtils.class.getSimpleName();
    private Retrofit retrofit;
    private Context context;
    /**
     * Private, so the only instance comes from getInstance. Builds the client that downloads the
     * word file, with an 8-second connect timeout.
     */
    private SensitiveWordsUtils() {
        //创建Retrofit对象

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .build();
        // The RxJava2 call adapter lets FileDownloadService.downloadFile return the reactive
        // stream of ResponseBody that loadSensitiveWords subscribes to.
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://baseurl.com")
                .build();
    }

    public static SensitiveWordsUtils getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each creating an instance.
            synchronized (SensitiveWordsUtils.class) {
                if (instance == null) {
                    instance = new SensitiveWordsUtils();
                }
            }

        }
        return instance;
    }


    /**
     * Entry point for the main trie: stores the context and starts loading, then returns before
     * the words are loaded. Until buildWordMap publishes the trie, contains and getSensitiveWord
     * report nothing.
     */
    public void init(Context context, String url) {
        this.context = context;
        loadSensitiveWords(context,   url);
    }

    public void initGroup(String groupStr){
        resetGroup();
        Set<String> wordSet = new HashSet<String>();
        // Splits on the full-width comma only, so an ASCII comma stays part of a word. The set
        // drops duplicate words. An empty piece, as from "a，，b", adds no node because its
        // character loop never runs.
        String[] split = groupStr.split("，");
        for (int i = 0; i< split.length;i++){
            wordSet.add(split[i]);
        }

        // split always returns at least one element, so this check is true for any non-null
        // groupStr. A null groupStr throws at the split.
        if(wordSet.size() > 0){
            // Sizing to n / 0.75 + 1 keeps the root under the default 0.75 load factor as up to n
            // first characters are added. For 3 words this is (int)(3 / 0.75) + 1 = 5.
            sensitiveWordGroupMap = new HashMap((int) (wordSet.size() / 0.75) + 1);
            String key = null;
            Map nowMap = null;
            Map<String, String> newWorMap = null;
            // 迭代敏感词group列表
            Iterator<String> iterator = wordSet.iterator();
            while(iterator.hasNext()){
                key = iterator.next();
                // Each word's walk restarts at the root, and nowMap then descends one node per
                // character.
                nowMap = sensitiveWordGroupMap;
                for(int i = 0 ; i < key.length() ; i++){
                    char keyChar = key.charAt(i);
                    Object wordMap = nowMap.get(keyChar);
                    if(wordMap != null){
                        nowMap = (Map) wordMap;
                    }else{
                        // A new node starts as "0", and an existing node is never reset. So a
                        // shorter word already marked "1" stays a word when a longer word passes
                        // through it.
                        newWorMap = new HashMap<String,String>();
                        newWorMap.put("isEnd", "0");
                        nowMap.put(keyChar, newWorMap);
                        nowMap = newWorMap;
                    }

                    // Marks only the node of the last character, so in "ab" only the "b" node gets
                    // "1". This also turns an existing prefix node into a word end.
                    if(i == key.length() - 1){
                        nowMap.put("isEnd", "1");
                    }
                }
            }
        }
    }


    public void resetGroup(){
        if(sensitiveWordGroupMap != null){
            sensitiveWordGroupMap.clear();
        }
    }


    //加载敏感词--如果已经下载了，就不用下载了
    private void loadSensitiveWords(Context context,    String url) {
        // An empty or null URL skips the download and builds the trie from the bundled asset.
        if(TextUtils.isEmpty(url)) {
            LogUtils.i("sensitive", "下载路径为空，直接读取assets文件");
            loadWordsAsync(context, null);
            return;
        }
        // 获取敏感词文件的存放地址，存在本地私有文件夹下
        String filePath = UserFileManager.getInstance().getSensitiveFilePath(context,   FileUtils.getFileName(url));
        if (!FileUtils.isFileExists(filePath)) {

            // The body is written on the IO thread in doOnNext before the observer runs on the
            // main thread. This lets onComplete decide what to load by checking whether the file
            // now exists.
            retrofit.create(FileDownloadService.class)
                    .downloadFile(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .doOnNext(responseBody -> {
                        saveResponseBody(context, filePath, responseBody);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ResponseBody body) {
                            handleBody(body);
                        }

                        public void handleBody(ResponseBody body) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A file may still exist after an error, so it is used if present;
                            // otherwise the asset is the fallback.
                            loadWordsAsync(context, FileUtils.isFileExists(filePath) ? filePath : null);
                        }

                        @Override
                        public void onComplete() {
                            // writeBodyToFile deletes the file for an empty or unreadable body, so
                            // its absence here means nothing usable was downloaded.
                            if (FileUtils.isFileExists(filePath)) {
                                LogUtils.i("sensitive", "下载成功=" + filePath);
                                loadWordsAsync(context, filePath);
                            } else {
                                LogUtils.i("sensitive", "下载失败，本地没有文件=" + filePath);
                                loadWordsAsync(context, null);
                            }
                        }
                    });

        } else {
            LogUtils.i("sensitive", "本地已经下载有文件=" + filePath);
            // A file already stored is loaded without contacting the network, so its content is
            // not refreshed while the name stays the same.
            loadWordsAsync(context, filePath);
        }

    }


    private void saveResponseBody(Context context, String filePath, ResponseBody responseBody) throws Exception {
        writeBodyToFile(context, responseBody, filePath);
    }

    private void writeBodyToFile(Context context, ResponseBody responseBody, String filePath) {
        try {
            // bytes() reads the whole body into memory at once.
            byte[] bytes = responseBody.bytes();
            if (bytes != null && bytes.length > 0) {
                // The whole sensitive root path is deleted before the new bytes are written to
                // filePath, which removes earlier downloaded word files kept there.
                FileUtils.delete(UserFileManager.getInstance().getSensitiveRootPath(context));
                EncryptFileUtil.bytes2File(bytes, filePath);
            } else {
                // An empty body leaves no file, so onComplete falls back to the bundled asset.
                FileUtils.delete(filePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removes any partial file after a read failure, so it is not later loaded as a word
            // list.
            FileUtils.delete(filePath);
        }
    }


    private void loadWordsAsync(Context context, String filePath) {
        //子线程执行循环
        AppExecutors.getInstance().diskIO().execute(() -> {
            // buildWordMap runs on the disk IO executor, which keeps file reading and trie
            // building off the calling thread. After a download, that calling thread is the main
            // thread.
            buildWordMap(filePath, context);
        });
    }



    //构建敏感词map
    private void buildWordMap(String filePath,  Context context) {
        // Any exception while reading or building is caught and leaves the previously published
        // sensitiveWordMap unchanged. A null or empty word set also leaves it unchanged.
        try {
            Set<String> wordSet = null;
            if (TextUtils.isEmpty(filePath)) {
                LogUtils.i("sensitive", "加载的是assets下的本地文件");
                //读取本地的敏感词数据文件
                wordSet = readLocalSensitiveWordFile(context);
            } else {
                LogUtils.i("sensitive", "加载的是下载到本地的文件" + filePath);
                wordSet = readSensitiveWordFile(context, filePath);
            }
            if (wordSet != null && wordSet.size() > 0) {
                //初始化HashMap对象
                HashMap newMap = new HashMap((int) (wordSet.size() / 0.75) + 1);

                String key = null;
                Map nowMap = null;
                Map<String, String> newWorMap = null;

                //遍历wordSet
                Iterator<String> iterator = wordSet.iterator();
                while (iterator.hasNext()) {
                    key = iterator.next();
                    //等于新建的词库，HashMap对象在内存中占用的是同一个地址，所以此nowMap对象的变化，newMap对象也会跟着改变
                    nowMap = newMap;
                    // Same trie layout as initGroup: one node per character, keyed by the boxed
                    // Character, with "isEnd" set to "1" on a word's last node.
                    for (int i = 0; i < key.length(); i++) {
                        //截取敏感词当中的字,在敏感词库中字为HashMap对象的Key键值
                        char keyChar = key.charAt(i);

                        //判断这个字是否存在于敏感词库中
                        Object wordMap = nowMap.get(keyChar);

                        if (wordMap != null) {        //存在，则直接获取
                            nowMap = (Map) wordMap;
                        } else {
                            //不存在则，则构建一个map，同时将isEnd设置为0，因为他不是最后一个
                            newWorMap = new HashMap<String, String>();
                            //不是最后一个
                            newWorMap.put("isEnd", "0");
                            nowMap.put(keyChar, newWorMap);
                            nowMap = newWorMap;
                        }

                        if (i == key.length() - 1) {
                            //最后一个
                            nowMap.put("isEnd", "1");
                        }
                    }
                }
                // The trie is built in the local newMap and assigned only when complete. So
                // matchWordLength, which reads the volatile field, never sees a half-built trie.
                sensitiveWordMap = newMap;
            }
        } catch (Exception ex) {
        }

    }

    /**
     * 读取敏感词库，将敏感词放入HashSet中
     *
     * @throws Exception
     */
    @SuppressWarnings("resource")
    public Set<String> readSensitiveWordFile(Context context, String filePath) throws Exception {
        //   读取系统下载路径数据
        Set<String> set = null;
        // Each line of the file is one word, read as UTF-8. Duplicate lines collapse in the set,
        // and an empty line adds no trie node.
        File file = new File(filePath);
        InputStreamReader read = new InputStreamReader(new FileInputStream(file), "UTF-8");    //考虑到编码格式

        try {
            set = new HashSet<String>();
            BufferedReader bufferedReader = new BufferedReader(read);
            String txt = null;
            //读取文件，将文件内容放入到set中
            while ((txt = bufferedReader.readLine()) != null) {
                set.add(txt);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // Closes the reader in finally whether reading succeeded or threw. Any exception is
            // rethrown to buildWordMap.
            read.close();    //关闭文件流
        }
        return set;
    }


    //读取敏感词库中的内容，将内容添加到set集合中
    @SuppressWarnings("resource")
    public Set<String> readLocalSensitiveWordFile(Context context) throws Exception {
        Set<String> set = null;
        // Reads the "sensitive_words" asset with the platform default charset, unlike the UTF-8
        // reader for downloaded files.
        try (InputStreamReader read = new InputStreamReader(context.getAssets().open("sensitive_words"));
             BufferedReader bufferedReader = new BufferedReader(read)) {
            set = new HashSet<String>();
            String txt = null;
            //读取文件，将文件内容放入到set中
            while ((txt = bufferedReader.readLine()) != null) {
                set.add(txt);
            }

        } catch (IOException e) {
            // An IOException is logged, not thrown. If opening fails the result is null; if
            // reading fails partway, the words read so far are returned.
            e.printStackTrace();
            LogUtils.e(TAG, "" + e);
        }
        return set;
    }


    /**
     * 判断文字是否包含敏感字符
     *
     * @param txt       文字
     * @param matchType 匹配规则&nbsp;1：最小匹配规则，2：最大匹配规则
     * @return 若包含返回true，否则返回false
     */
    public boolean contains(String txt, int matchType) {
        // txt must be non-null. Every start index is tried, and the result is true if any match is
        // found. A match with a space or newline inside also counts, as with "a b" against the
        // word "ab".
        boolean flag = false;
        int length = txt.length();

        for (int i = 0; i < length; i++) {
            //判断是否包含敏感字符
            int matchFlag = matchWordLength(txt, i, matchType);
            //大于0存在，返回true
            if (matchFlag > 0) {
                flag = true;
            }
        }
        return flag;
    }

    public boolean containsGroup(String txt, int matchType) {
        boolean flag = false;
        int length = txt.length();

        // Same scan as contains, but against the group trie.
        for (int i = 0; i < length; i++) {
            //判断是否包含敏感字符
            int matchFlag = matchGroupWordLength(txt, i, matchType);
            //大于0存在，返回true
            if (matchFlag > 0) {
                flag = true;
            }
        }
        return flag;
    }



    /**
     * 判断文字是否包含敏感字符
     *
     * @param txt 文字
     * @return 若包含返回true，否则返回false
     */
    public boolean contains(String txt) {
        // Uses the maximum-match rule, 2.
        return contains(txt, 2);
    }
    public boolean containsGroup(String txt) {
        return containsGroup(txt, 2);
    }

    /**
     * 获取文字中的敏感词
     *
     * @param txt       文字
     * @param matchType 匹配标识 1：最小匹配规则，2：最大匹配规则
     * @return
     */
    public Set<String> getSensitiveWord(String txt, int matchType) {
        Set<String> sensitiveWordList = new HashSet<String>();
        int length = txt.length();
        // After a match of length n at i, the loop resumes at i + n, so matches never overlap. For
        // "abab" with the word "ab", matches at 0 and 2 both add "ab", and the set keeps one.
        for (int i = 0; i < length; i++) {
            //判断是否包含敏感字符
            int matchFlag = matchWordLength(txt, i, matchType);
            //存在,加入list中
            if (matchFlag > 0) {
                // The substring keeps any spaces or newlines skipped inside the match, so "a b" is
                // added rather than "ab".
                sensitiveWordList.add(txt.substring(i, i + matchFlag));
                //减1的原因，是因为for会自增
                i = i + matchFlag - 1;
            }
        }
        return sensitiveWordList;
    }

    public Set<String> getGroupSensitiveWord(String txt, int matchType) {
        Set<String> sensitiveWordList = new HashSet<String>();
        int length = txt.length();
        // Same skipping scan as getSensitiveWord, but against the group trie.
        for (int i = 0; i < length; i++) {
            //判断是否包含敏感字符
            int matchFlag = matchGroupWordLength(txt, i, matchType);
            //存在,加入list中
            if (matchFlag > 0) {
                sensitiveWordList.add(txt.substring(i, i + matchFlag));
                //减1的原因，是因为for会自增
                i = i + matchFlag - 1;
            }
        }
        return sensitiveWordList;
    }

    /**
     * 获取文字中的敏感词
     *
     * @param txt 文字
     * @return
     */
    public Set<String> getSensitiveWord(String txt) {
        return getSensitiveWord(txt, 2);
    }
    public Set<String> getGroupSensitiveWord(String txt) {
        return getGroupSensitiveWord(txt, 2);
    }
    /**
     * 替换敏感字字符
     *
     * @param replaceChar 替换的符号
     * @param matchType   匹配标识 1：最小匹配规则，2：最大匹配规则
     * @return
     */
    public String replaceSensitiveWord(String txt, char replaceChar, int matchType, String crateGroupId, String joinGroupId) {
        // Finds words with the main trie, then masks and reports them.
        String resultTxt = txt;
        //获取所有的敏感词
        Set<String> set = getSensitiveWord(txt, matchType);
        Iterator<String> iterator = set.iterator();
        String word = null;
        String replaceString = null;
        StringBuilder sb = new StringBuilder();
        boolean isSensitive = false;
        //遍历并替换
        while (iterator.hasNext()) {
            word = iterator.next();
            // Each found word is appended with a trailing comma, and the last comma is cut below.
            // So {"ab", "cd"} gives "ab,cd", in the set's iteration order.
            sb.append(word).append(",");
            isSensitive = true;
            // Masking depends on the user flag, but the words are reported to onReplaceDone either
            // way.
            if (UserInfoUtil.getSensitiveFlag()){
                replaceString = repeatChar(replaceChar, word.length());
                // String.replace changes every occurrence of the word, including ones inside
                // longer text. The mask has the word's length, so the text length does not change.
                resultTxt = resultTxt.replace(word, replaceString);
            }

        }
        if(isSensitive){
            String shield = sb.toString();
            String shieldDate = shield.substring(0, shield.length() - 1);
            onReplaceDone(shieldDate, crateGroupId, joinGroupId);
        }
        return resultTxt;
    }



    /**
     * Unlike replaceSensitiveWord, masking here does not depend on the user flag: every group word
     * found is replaced.
     */
    public String replaceGroupSensitiveWord(String txt, char replaceChar, int matchType, String crateGroupId, String joinGroupId){
        String resultTxt = txt;
        //获取所有的敏感词
        Set<String> set = getGroupSensitiveWord(txt, matchType);
        Iterator<String> iterator = set.iterator();
        String word = null;
        String replaceString = null;
        StringBuilder sb = new StringBuilder();
        boolean isSensitive = false;
        //遍历并替换
        while (iterator.hasNext()) {
            word = iterator.next();
            sb.append(word).append(",");
            isSensitive = true;
            replaceString = repeatChar(replaceChar, word.length());
            resultTxt = resultTxt.replace(word, replaceString);
        }
        if(isSensitive){
            String shield = sb.toString();
            String shieldDate = shield.substring(0, shield.length() - 1);
            onReplaceDone(shieldDate, crateGroupId, joinGroupId);
        }

        return resultTxt;
    }

    /**
     * 用*替换敏感字字符
     *
     * @return
     */
    public String replaceSensitiveWordWithDefault(String txt, String crateGroupId, String joinGroupId) {
        // Masks with '*' using the maximum-match rule.
        return replaceSensitiveWord(txt, "*".charAt(0), 2, crateGroupId, joinGroupId);
    }

    public String replaceGroupSensitiveWordWithDefault(String txt, String crateGroupId, String joinGroupId){
        return replaceGroupSensitiveWord(txt, "*".charAt(0), 2, crateGroupId, joinGroupId);
    }

    /**
     * 替换敏感字字符
     *
     * @param replaceChar 替换的符号
     * @return
     */
    public String replaceSensitiveWord(String txt, char replaceChar,  String conversationType, String crateGroupId, String joinGroupId) {
        // Delegates with the maximum-match rule and passes both group ids on.
        return replaceSensitiveWord(txt, replaceChar, 2, crateGroupId, joinGroupId);
    }

    /**
     * 替换敏感字字符
     *
     * @param replaceString 替换的字符串
     * @param matchType     匹配标识 1：最小匹配规则，2：最大匹配规则
     * @return
     */
    public String replaceSensitiveWord(String txt, String replaceString, int matchType) {
        // Replaces each found word with replaceString, which may differ in length from the word.
        // Nothing is reported to onReplaceDone, and the user flag is not checked.
        String resultTxt = txt;
        //获取所有的敏感词
        Set<String> set = getSensitiveWord(txt, matchType);
        Iterator<String> iterator = set.iterator();
        String word = null;
        while (iterator.hasNext()) {
            word = iterator.next();
            resultTxt = resultTxt.replace(word, replaceString);
        }
        return resultTxt;
    }

    /**
     * 替换敏感字字符
     *
     * @param replaceString 替换的字符串
     * @return
     */
    public String replaceSensitiveWord(String txt, String replaceString) {
        return replaceSensitiveWord(txt, replaceString, 2);
    }

    /**
     * 获取替换字符串
     *
     * @param replaceChar
     * @param length
     * @return
     */
    private String repeatChar(char replaceChar, int length) {
        // Builds the mask one character per word character, so ('*', 3) gives "***". A length of 0
        // or 1 still yields a single character.
        String resultReplace = String.valueOf(replaceChar);
        for (int i = 1; i < length; i++) {
            resultReplace += replaceChar;
        }
        return resultReplace;
    }

    /**
     * 检查文字中是否包含敏感字符，检查规则如下：<br>
     * 如果存在，则返回敏感词字符的长度，不存在返回0
     *
     * @param txt
     * @param beginIndex
     * @param matchType
     * @return， 如果存在，则返回敏感词字符的长度，不存在返回0
     */
    @SuppressWarnings({"rawtypes"})
    private int matchWordLength(String txt, int beginIndex, int matchType) {
        //敏感词结束标识位
        boolean flag = false;
        //匹配标识数默认为0
        int matchFlag = 0;
        // Walks the trie from beginIndex and returns the length of the matched word, counted in
        // text characters, or 0. With the words "ab" and "abc" and the text "abcd", "b" ends a
        // word at length 2 and the max rule goes on. Then "c" ends a word at 3, and "d" has no
        // node and stops the walk, so 3 is returned. The min rule stops at 2.
        int endLength = 0;
        // Before the trie is published, every lookup returns 0.
        if(sensitiveWordMap == null){
            return matchFlag;
        }
        Map nowMap = sensitiveWordMap;
        for (int i = beginIndex; i < txt.length(); i++) {

            char word = txt.charAt(i);
            //  空格和换行计入长度，但不参与匹配
            if (Character.isSpaceChar(word) || word == "\n".charAt(0)) {
                // Spaces counted here make the returned length cover them, so "a b" against "ab"
                // gives 3. A space at beginIndex is counted too, so " ab" gives 3 and the match
                // starts with the space.
                matchFlag++;
                continue;
            }

            //获取指定key
            // 匹配时，判定每一个字
            nowMap = (Map) nowMap.get(word);
            // The char is boxed to Character for the lookup, matching the keys stored by
            // buildWordMap. A missing node ends the walk.
            if (nowMap != null) {    //存在，则判断是否为最后一个
                //找到相应key，匹配标识+1
                matchFlag++;
                //如果为最后一个匹配规则,结束循环，返回匹配标识数
                if ("1".equals(nowMap.get("isEnd"))) {
                    //结束标志位为true
                    flag = true;
                    // endLength remembers the longest complete word so far. A longer path that
                    // later fails still returns this length rather than 0.
                    endLength = matchFlag;
                    //最小规则，直接返回,最大规则还需继续查找
                    if (MinMatchTYpe == matchType) {
                        break;
                    }
                }
            } else {
                //不存在，直接返回
                break;
            }
        }
        //未匹配到完整的词，返回0
        if (!flag) {
            // Characters matched only as a prefix, with no complete word, give 0.
            matchFlag = 0;
        } else {
            matchFlag = endLength;
        }
        return matchFlag;
    }
    /**
     * Same walk and return rule as matchWordLength, over sensitiveWordGroupMap.
     */
    @SuppressWarnings({"rawtypes"})
    private int matchGroupWordLength(String txt, int beginIndex, int matchType) {
        //敏感词结束标识位
        boolean flag = false;
        //匹配标识数默认为0
        int matchFlag = 0;
        int endLength = 0;
        if(sensitiveWordGroupMap == null){
            return matchFlag;
        }
        Map nowMap = sensitiveWordGroupMap;
        for (int i = beginIndex; i < txt.length(); i++) {
            char word = txt.charAt(i);
            //  空格和换行计入长度，但不参与匹配
            if (Character.isSpaceChar(word) || word == "\n".charAt(0)) {
                matchFlag++;
                continue;
            }

            //获取指定key
            nowMap = (Map) nowMap.get(word);
            if (nowMap != null) {    //存在，则判断是否为最后一个
                //找到相应key，匹配标识+1
                matchFlag++;
                //如果为最后一个匹配规则,结束循环，返回匹配标识数
                if ("1".equals(nowMap.get("isEnd"))) {
                    //结束标志位为true
                    flag = true;
                    endLength = matchFlag;
                    //最小规则，直接返回,最大规则还需继续查找
                    if (MinMatchTYpe == matchType) {
                        break;
                    }
                }
            } else {
                //不存在，直接返回
                break;
            }
        }
        //未匹配到完整的词，返回0
        if (!flag) {
            matchFlag = 0;
        } else {
            matchFlag = endLength;
        }
        return matchFlag;
    }


    /**
     * Called by both five-argument replace methods only when at least one word was found. It
     * receives the comma-joined word list and the two group ids as passed in.
     */
    private void onReplaceDone(String matchedWords, String createGroupId, String joinGroupId){

    }


}
