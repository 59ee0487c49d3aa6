package com.dravelor.recorder.utils.audio;

import com.ox.component.logging.Logger;
import com.dravelor.recorder.video.VideoEditActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 按时间截取音频，可在开头补静音，并循环写满指定长度
 */

public class AudioClipper {
    private String inputPath;
    private String outputPath;
    private String workDir;
    private int sampleRate;
    private int channels;


    /**
     * 构造函数
     *
     * @param outPath    剪切生成的路径
     * @param inputPath  剪切的路径
     * @param workDir    临时音频处理文件路径
     * @param sampleRate 采样频率
     * @param channels   通道数
     */
    public AudioClipper(String outPath, String inputPath, String workDir, int sampleRate, int channels) {

        this.outputPath = outPath;
        this.inputPath = inputPath;
        this.workDir = workDir;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    /**
     * @param bgStartTime 背景音乐开始时间
     * @param speed       变速值
     * @param startTime   截取开始时间
     * @param endTime     截取结束时间
     * @return 操作是否成功
     */
    public boolean cut(float bgStartTime, float speed, long startTime, long endTime) throws IOException {

        boolean result = false;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;

        try {

            AudioTrimmer audioTrimmer = new AudioTrimmer(workDir);
            // Both times are passed to the trimmer multiplied by 1000.
            audioTrimmer.trim(inputPath, startTime * 1000, endTime * 1000);
            File f = new File(outputPath);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            fileOutputStream = new FileOutputStream(f);

            byte[] buffer = null;

            // 开头写入 bgStartTime 秒的静音
            if (bgStartTime > 0) {
                // Silence is zero bytes at 2 bytes per sample per channel. For example, 44100 Hz,
                // 1.5 s and 2 channels give 66150 samples, or 264600 bytes.
                int num = (int) (sampleRate * bgStartTime);
                int allSize = num * 2 * channels;
                int currentSize = 0;
                buffer = new byte[1024 * 10];
                while (currentSize < allSize) {
                    // The last chunk is shrunk so that exactly allSize bytes are written. New byte
                    // arrays are zero-filled, so they are silent.
                    if (buffer.length + currentSize > allSize) {
                        buffer = new byte[allSize - currentSize];
                    }
                    fileOutputStream.write(buffer);
                    currentSize = currentSize + buffer.length;
                }
            }

            File source = new File(inputPath);
            if (!source.exists()) {
                return false;
            }

            // The target output length is the source size scaled by speed. For example, 1,000,000
            // bytes at speed 1.5 needs 1,500,000 bytes, so the source is looped.
            long inlength = (long) ((double) source.length() * speed);

            fileInputStream = new FileInputStream(source);
            // If silence was written, the buffer may be a shorter final chunk. read copes with any
            // buffer length.
            if (buffer == null) {
                try {
                    buffer = new byte[1024 * 10];
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            // 循环读取源文件直到写满目标长度
            while (inlength > 0) {
                // The export flag is checked once per chunk. Cancelling returns false and leaves a
                // partially written output file.
                if (!VideoEditActivity.isExporting) {
                    Logger.log("save", "saveCanceled");
                    return false;
                }

                int readLen = fileInputStream.read(buffer);
                // At end of file the source is reopened, so reading starts again from the
                // beginning.
                if (readLen == -1) {
                    fileInputStream.close();
                    fileInputStream = new FileInputStream(source);
                } else {
                    fileOutputStream.write(buffer, 0, readLen);
                    inlength -= readLen;
                }
            }

            fileOutputStream.flush();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // close here is not caught, so an error while closing the output still reaches the
            // caller.
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
        return result;
    }

}
