/*
 * Encrypts a file into a sibling ending in ".xb" and decrypts it back. An encrypted file is the
 * header bytes followed by the original bytes, each XORed with the low byte of the value from the
 * native getSecret, so the same loop works in both directions. Both methods first peek at the
 * start of the input for the header. Encryption refuses input that already has it and decryption
 * refuses input that lacks it; either way the output file is deleted and an IllegalStateException
 * is thrown.
 */
package com.zenrefen.xbcleaner.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public abstract class XBCipher {

    private static native int getSecret();

    /**
     * Marker written at the start of every encrypted file and compared against the first bytes of
     * each input.
     */
    public static final byte[] header;//"XBCipher"

    static {
        // Loads the native library that provides getSecret; if it is missing, the class fails to
        // initialise.
        System.loadLibrary("secret");
        header = "XBCipher".getBytes();
    }

    /*
     * 去掉.xb后缀，解密到新文件
     * */
    public static File decryptFile(@NonNull File file) throws IOException {
       String path = file.getAbsolutePath();
       // The path must contain ".xb", otherwise lastIndexOf returns -1 and substring throws.
       // Everything from the last ".xb" onward is dropped, so "a.xb" becomes "a" and "a.xb.bak"
       // also becomes "a".
       File newFile = new File(path.substring(0, path.lastIndexOf(".xb")));
       newFile.createNewFile();
       decryptFileTo(file,newFile);
       return newFile;
    }

    public static void decryptFileTo(@NonNull File file,@NonNull File dst) throws FileNotFoundException {
        Log.e("TTTTA","decode file:"+file.getAbsolutePath()+",dst:"+dst.getAbsolutePath());
        // Opening the output stream truncates its file, so reading and writing the same path would
        // destroy the input before it is read.
        if (file.getAbsolutePath().equals(dst.getAbsolutePath())) {
            throw new IllegalArgumentException("file和dst不能是一样的");
        }
        InputStream inputStream;
        OutputStream outputStream;
        inputStream = new FileInputStream(file);
        // dst is already created and truncated before the header check, which is why the rejection
        // path deletes it.
        outputStream = new FileOutputStream(dst);

        {   //判断是否加密文件
            byte[] temp = header.clone();
            //测试初始化先填充为0
            Arrays.fill(temp,(byte) 0);
            boolean xbEncrypted = false;
            try {
                int read = inputStream.read(temp);
                inputStream.skip(-read);
                xbEncrypted = Arrays.equals(header,temp);
            } catch (IOException ignored) {
            }
            if (!xbEncrypted) {
                try {
                    inputStream.close();
                    outputStream.close();
                } catch (IOException ignored) {
                }
                dst.delete();
                throw new IllegalStateException("这个文件不是此加密类型，无需此解密");
            }
        }

        final int secret = getSecret();

        try (final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream)){
            // Steps past the header so only payload bytes are transformed.
            bufferedInputStream.skip(header.length);
            byte[] temp = new byte[1024];
            int length;
            while ((length = bufferedInputStream.read(temp)) != -1) {

                //进行解密
                for (int i = 0; i < temp.length; i++) {
                    // The cast keeps only the low eight bits of secret. XOR is its own inverse, so
                    // encryption uses the same step; bytes past length are changed too but never
                    // written.
                    temp[i] = (byte)(temp[i] ^ secret);
                }

                //进行解密结束

                bufferedOutputStream.write(temp, 0, length);
            }
        } catch (IOException e) {
            // Copy errors are only printed, so the caller gets no exception and dst may be
            // incomplete.
            e.printStackTrace();
        }

    }

    @SuppressLint("DefaultLocale")
    public static boolean encryptFile(@NonNull File file) throws IOException {
        String parent = file.getParent();
        String newFilePath;
        if (parent != null && parent.length() > 0) {
            // Appends ".xb" to the full name, so "a.txt" becomes "a.txt.xb" in the same folder;
            // with no parent the path stays relative.
            newFilePath = parent + File.separatorChar + String.format("%s.xb", file.getName());
        }else{
            newFilePath = String.format("%s.xb",file.getName());
        }
        File newFile = new File(newFilePath);
        newFile.createNewFile();
        InputStream inputStream;
        OutputStream outputStream;
        inputStream = new FileInputStream(file);
        outputStream = new FileOutputStream(newFile);

        {   //判断是否已经是加密过了的文件
            byte[] temp = header.clone();
            //测试初始化先填充为0
            Arrays.fill(temp,(byte) 0);
            boolean xbEncrypted = false;
            try {
                int read = inputStream.read(temp);
                inputStream.skip(-read);
                xbEncrypted = Arrays.equals(header,temp);
            } catch (IOException ignored) {
            }
            if (xbEncrypted) {
                try {
                    inputStream.close();
                    outputStream.close();
                } catch (IOException ignored) {
                }
                newFile.delete();
                throw new IllegalStateException("这个文件已是加密过了的，无需重复加密");
            }
        }

        final int secret = getSecret();

        try (final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream)){
            // The header goes out before any payload so decryptFileTo can recognise the file.
            bufferedOutputStream.write(header,0,header.length);
            byte[] temp = new byte[1024];
            int length;
            while ((length = bufferedInputStream.read(temp)) != -1) {

                //进行加密
                for (int i = 0; i < temp.length; i++) {
                    temp[i] = (byte)(temp[i] ^ secret);
                }

                //进行加密结束

                bufferedOutputStream.write(temp, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Unlike decryption, a copy failure is reported by returning false, and the incomplete
            // .xb file is left in place.
            return false;
        }
        return true;
    }

}
