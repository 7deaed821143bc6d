/*
 * Static helpers for files and directories on Android storage: copying, deleting with or without
 * recursion, reading and writing small text files, guessing a text file's charset, reporting free
 * external storage, and closing streams while ignoring errors. The methods share no state beyond
 * one fixed delete filter, which calls deleteDirectories and is in turn used by it, so a tree is
 * emptied from the bottom up. Most failures are logged through Logger and turned into a boolean or
 * empty result. copyFile(File, File) and detectCharset instead throw IOException to the caller.
 */
package com.obvovan.mfc.brprint.generic;

import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.StatFs;

import com.obvovan.mfc.brprint.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.SortedMap;

public class FileUtility {

    private static final String TAG = "generic.FileUtility";

    /**
     * Used only for its side effect: each entry that listFiles offers is deleted, with directories
     * first emptied through deleteDirectories. It returns false so no result array is built.
     */
    private static FileFilter mFileFilterForDeleteDirectories = new FileFilter() {
        @Override
        public boolean accept(File file) {
            if (file.isDirectory()) {
                deleteDirectories(file);
            } else {
                file.delete();
            }
            return false;
        }
    };

    /**
     * Returns free space on external storage in KiB, or -1 when it is not mounted. Block size is
     * divided by 1024 before multiplying: 4096-byte blocks with 1000 free give 4 × 1000 = 4000.
     */
    public static long GetBaseFolderSpace() {
        String ExternalStorageState = Environment.getExternalStorageState();
        if (!"mounted".equals(ExternalStorageState)) {
            return -1;
        }
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        int blockSize = stat.getBlockSize();
        int availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * (blockSize / 1024);
    }

    public static void copyFile(File dst, File src) throws IOException {
        FileInputStream fin = null;
        FileChannel    src_channel = null;
        FileOutputStream fout = null;
        FileChannel     dst_channel = null;
        try {
            fin = new FileInputStream(src);
            src_channel = fin.getChannel();
            fout = new FileOutputStream(dst);
            dst_channel = fout.getChannel();
            // Requests the source's full size from position 0 in a single transferTo call; any
            // IOException, including one from opening a missing src, propagates after the finally
            // block closes whatever channels were opened.
            src_channel.transferTo(0, src_channel.size(), dst_channel);
        } finally {
            if (src_channel != null) {
                try {
                    src_channel.close();
                } catch (IOException e) {
                    /* do nothing */
                }
            }
            if (dst_channel != null) {
                try {
                    dst_channel.close();
                } catch (IOException e) {
                    /* do nothing */
                }
            }
        }
    }

    /**
     * ファイルをコピーする。呼び出し後、入力ストリームは閉じる。
     *
     * @param dst コピー先
     * @param srcStream コピー元。このメソッド内でクローズする
     * @return　true:成功
     */
    public static boolean copyFile(File dst, BufferedInputStream srcStream) {
        BufferedOutputStream fileOutputStream = null;
        boolean succeeded = false;
        try {
            fileOutputStream = new BufferedOutputStream(new FileOutputStream(dst));
            // Copies in 8 KiB chunks until read returns -1; dst has already been created or
            // truncated by the FileOutputStream.
            byte[] buf = new byte[8192];
            while (true) {
                int count = srcStream.read(buf);
                if (count < 0) {
                    break;
                }
                fileOutputStream.write(buf, 0, count);
            }
            // Closed here, not only in finally, so a failure while writing out the last buffered
            // bytes counts as a failure and deletes dst; errors from the second close in safeClose
            // are ignored.
            fileOutputStream.close();
            succeeded = true;
        } catch (FileNotFoundException e) {
            Logger.w(TAG, "copyFile@1", e);
        } catch (IOException e) {
            Logger.w(TAG, "copyFile@2", e);
        } finally {
            safeClose(fileOutputStream);
            safeClose(srcStream);
        }
        if (!succeeded) {
            dst.delete();
        }
        return succeeded;
    }

    /**
     * Creates an empty ".noimage" file inside dir, overwriting any existing one; a write failure
     * is only logged by saveTextString.
     */
    public static void createNoImageFile(File dir) {
        File file = new File(dir.toString() + "/" + ".noimage");
        saveTextString(file, "");
    }

    /**
     * Deletes dir and everything below it: the filter removes children depth-first so that the
     * final delete can find dir empty. A non-directory argument is left untouched.
     */
    public static void deleteDirectories(File dir) {
        if (!dir.isDirectory()) {
            return;
        }
        dir.listFiles(mFileFilterForDeleteDirectories);
        dir.delete();
    }

    /**
     * Deletes the regular files directly in dir but leaves subdirectories and their contents,
     * returning how many files were not deleted. Files without write permission are counted as
     * failures without trying. Example: three files, one read-only and one whose delete fails,
     * returns 2. A null listing, from a non-directory or an unreadable one, returns 0.
     */
    public static int deleteDirectory(File dir) {
        File[] child = dir.listFiles();
        if (child == null) {
            return 0;
        }
        int failed = 0;
        for (File file : child) {
            if (!file.isDirectory()) {
                if (file.canWrite()) {
                    failed += file.delete() ? 0 : 1;
                } else {
                    failed ++;
                }
            }
        }
        return failed;
    }

    /**
     * 指定ディレクトリ内のファイルを削除する
     * ディレクトリ内部は再帰的に処理しない
     *
     * パラメータのとりうる値と、その動作。
     * 1.(null, null)  全ファイル削除
     * 2.(prefix, null)  prefix個別削除
     * 3.(null, suffix)  suffix個別削除
     * 4.(prefix, suffix)  prefix && suffix 個別削除
     *
     * @param dir 対象ディレクトリ。存在しない場合は何もしない
     * @param prefix　プレフィックス。nullの場合は前方一致比較をしない
     * @param suffix　サフィックス。nullの場合は後方一致比較をしない
     */
    public static void deleteFileInDirectory(File dir, final String prefix, final String suffix) {
        if (dir == null) {
            return;
        }
        // With neither filter given, all plain files are removed through deleteDirectory, and its
        // failure count is discarded.
        if ((prefix == null) && (suffix == null)) {
            deleteDirectory(dir);
        } else {
            // The filter deletes files itself and returns false, so listFiles builds nothing;
            // directories and non-writable files are skipped silently.
            dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file != null) {
                        if (!file.isDirectory()) {
                            if (file.canWrite()) {
                                String filename = file.getName();
                                boolean isDelete = true;
                                if (prefix != null) {
                                    if (!filename.startsWith(prefix)) {
                                        isDelete = false;
                                    }
                                }
                                if (suffix != null) {
                                    if (!filename.endsWith(suffix)) {
                                        isDelete = false;
                                    }
                                }
                                // Example: prefix "tmp" with suffix ".jpg" deletes "tmp_1.jpg" but
                                // keeps "tmp_1.png" and "a_tmp.jpg".
                                if (isDelete) {
                                    file.delete();
                                }
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * ファイルからキャラクタコード種別を取得する。
     * 先頭の最大1024バイトのみでチェックする
     * 
     * @param textFileArchive 対象ファイル
     * @return キャラクタコード種別
     * @throws IOException ファイルが無い、空である、または読み込みエラー。該当する文字コードが無い場合はCharacterCodingException
     */
    public static String detectCharset(File textFileArchive) throws IOException {
        if (textFileArchive == null) {
            throw new FileNotFoundException("file is null");
        }
        // Only the head is sampled: a 300-byte file is read whole, a 5000-byte file only up to
        // 1024 bytes.
        int length = (textFileArchive.length() <= 1024) ? (int) textFileArchive.length() : 1024;
        if (length <= 0) {
            throw new FileNotFoundException("file size=0");
        }
        byte[] head = new byte[length];
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(textFileArchive));
        bis.read(head);
        bis.close();
        
        SortedMap<String, Charset> shisdm = Charset.availableCharsets();
        // Tries the installed charsets in the map's sorted name order and returns the first whose
        // decoder accepts every sampled byte. For plain ASCII text the result is just the first
        // such name in that order, not necessarily the file's real encoding.
        for (String charsetname : shisdm.keySet()) {
            try {
                CharsetDecoder chsdcd = Charset.forName(charsetname).newDecoder();
                chsdcd.onUnmappableCharacter(CodingErrorAction.REPORT);
                // This decode treats the buffer as complete input, so a multibyte character cut
                // off at the 1024-byte limit makes that charset fail. A new decoder already
                // reports malformed input as an error by default.
                chsdcd.decode(ByteBuffer.wrap(head));
                return charsetname;
            } catch (IllegalStateException re) {
                // ignore
            } catch (CharacterCodingException cce) {
                // ignore
            }
        }
        // 見付からなかった
        throw new CharacterCodingException();
    }

    /**
     * テキストファイルのデータを読み込む
     * 行数の制限なし
     * @param textFile ファイル名。nullは許さない
     * @return 読み込み文字列。IOエラー時空文字
     */
    public static String loadTextString(File textFile) {
        return loadTextString(textFile, 0);
    }

    /**
     * テキストファイルのデータを読み込む
     * @param textFile ファイル名。nullは許さない
     * @param maxLine 最大読み込み行数。0以下の場合は制限なし
     * @return 読み込み文字列。IOエラー時空文字
     */
    public static String loadTextString(File textFile, int maxLine) {
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
            // FileReader decodes with the platform's default charset.
            reader = new BufferedReader(new FileReader(textFile));
            int lineCount = 0;
            for (;;) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // readLine strips line terminators and none are added back, so lines are joined
                // with no separator: "ab" and "cd" give "abcd".
                sb.append(line);
                if (++lineCount < maxLine || maxLine <= 0) {
                } else {
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            Logger.w(TAG, "loadTextString@1", e);
        } catch (IOException e) {
            Logger.w(TAG, "loadTextString@2", e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException | NullPointerException e) {
                // do nothing
            }
        }
        // A missing file yields an empty string, while an error mid-read returns the lines
        // gathered up to that point.
        return sb.toString();
    }

    /**
     * Null is ignored and any close error is swallowed.
     */
    public static void safeClose(AssetFileDescriptor fd) {
        if (fd == null) {
            return;
        }
        try {
            fd.close();
        } catch (IOException | NullPointerException ignore) {
            // ignore
        }
   }

    /**
     * Chosen over the OutputStream overload when the argument's static type is
     * BufferedOutputStream; it flushes buffered bytes before closing and ignores errors from both
     * steps.
     */
    public static void safeClose(BufferedOutputStream fos) {
        if (fos == null) {
            return;
        }
        try {
            fos.flush();
            fos.close();
        } catch (IOException | NullPointerException ignore) {
            // ignore
        }
   }

    /**
     * Null is ignored and any close error is swallowed.
     */
    public static void safeClose(InputStream is) {
        if (is == null) {
            return;
        }
        try {
            is.close();
        } catch (IOException | NullPointerException ignore) {
            // ignore
        }
   }

    /**
     * Null is ignored and any close error is swallowed; no explicit flush is done.
     */
    public static void safeClose(OutputStream os) {
        if (os == null) {
            return;
        }
        try {
            os.close();
        } catch (IOException | NullPointerException ignore) {
            // ignore
        }
   }

    /**
     * テキストファイルを保存する
     * @param textFile ファイル名。nullは許さない
     * @param saveData UTF-8で保存するテキストデータ
     * @return true:成功 false:IOエラー
     */
    public static boolean saveTextString(File textFile, String saveData) {
        // Log label; it stays "@3" for I/O errors other than the two caught first.
        String from = "saveTextString@3";
        IOException error;
        try {
            // FileOutputStream truncates an existing file, and close flushes the buffered text, so
            // true is returned only after the text has been written out.
            OutputStreamWriter osw = new OutputStreamWriter(
                    new FileOutputStream(textFile), "UTF-8");
            BufferedWriter writer = new BufferedWriter(osw);
            writer.write(saveData);
            writer.close();
            return true;
        } catch (UnsupportedEncodingException e) {
            error = e;
            from = "saveTextString@1";
        } catch (FileNotFoundException e) {
            error = e;
            from = "saveTextString@2";
        } catch (IOException e) {
            error = e;
        }
        Logger.w(TAG, from, error);
        return false;
    }
}
