/*
 * Helpers for files under the external storage root. The static methods build paths as root +
 * folder + "/" + name, then create, read, write or delete them. They catch and print IOException
 * instead of throwing it. Instances keep the root in SDPATH and use the Context to open assets;
 * initFile rebuilds files under Config.SOFT_PATH from numbered asset parts. Reading decodes bytes
 * as UTF-8, while writeSDFile encodes with the platform default charset.
 */
package com.mivotia.cyy.merchant.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;

public class FileUtils {
    private String SDPATH;
    private Context context;
    
    public String getSDPATH() {
        return SDPATH;
    }

    public FileUtils(Context context) {
        this.context=context;
    	SDPATH = Environment.getExternalStorageDirectory() + "/";
    }
    
    public static boolean checkFile(File folderfile,File file)
    {
    	// True only when both the folder and the file exist.
    	boolean ret=true;
        if (!folderfile.exists()) {
            ret=false;
        }
        if (!file.exists()) {
        	ret=false;
        }	
        return ret;
    }
    
    //写入内容至SD卡时，先检测SD卡的目录文件，没有就创建文件和文件夹
    public static boolean createFile(File folderfile,File filepath)
    {
    	// True means the file was missing and creation was attempted; it stays true even if
    	// createNewFile threw. False means the file already existed.
    	boolean ret=false;
        if (!folderfile.exists()) {
            // The mkdirs result is not checked; a failure surfaces as the IOException from
            // createNewFile, which is printed.
            folderfile.mkdirs();

        }
        if (!filepath.exists()) {
            try {
            	filepath.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();

            }
        	ret=true;
        }
        return ret;
    }
    
    public static boolean deleteFile(File folderfile,File filepath)
    {
    	boolean ret=false;
        if (!folderfile.exists()) {
            ret=false;

        }
        else
        {
            // The result reports only whether the folder exists: it is true even when the file was
            // absent or delete returned false.
            ret=true;
        	if (filepath.exists()) {
                try {
                	filepath.delete();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
        return ret;
    }

    public static File createFile(String folderPath, String fileName) {
        String SdcardPath = Environment.getExternalStorageDirectory() + "/";
        File destDir = new File(SdcardPath+folderPath);
        // Example: createFile("app", "a.txt") returns <root>/app/a.txt after making <root>/app.
        // The File is returned even if creation failed.
        File filepath = new File(SdcardPath + folderPath + "/" + fileName);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        if (!filepath.exists()) {
            try {
                filepath.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }

        return filepath;
    }

    public static String readSDFile(String path,String file){
        String returnv="";
        String SdcardPath = Environment.getExternalStorageDirectory() + "/";
        File filepath= new File(SdcardPath+path+"/"+file);
        if(filepath.exists())
        {
            FileInputStream fis;
            try {
                fis = new FileInputStream(filepath);
                // available() is taken as the whole length and one read fills the buffer. The
                // result is "" when the file is missing or reading throws.
                int length = fis.available();

                byte [] buffer = new byte[length];
                fis.read(buffer);

                returnv = EncodingUtils.getString(buffer, "UTF-8");

                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return returnv;
    }

    public static void writeSDFile(String folderPath, String fileName, String write_str) {

        // Folders and the file are made first; FileOutputStream then truncates, so the whole
        // content is replaced.
        File filepath = createFile(folderPath, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filepath);

            byte[] bytes = write_str.getBytes();

            fos.write(bytes);
            fos.close();
        }catch (Exception e) {
            e.printStackTrace();
            try {
                if (fos != null) fos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

    }
    /**
     * Unlike the static helpers this throws IOException, and it does not create parent folders.
     */
    public File creatSDFile(String fileName) throws IOException {
        File file = new File(SDPATH + fileName);
        file.createNewFile();
        return file;
    }

    public File creatSDDir(String dirName) {
        File dir = new File(SDPATH + dirName);
        dir.mkdirs();
        return dir;
    }

    public boolean isFileExist(String fileName){
        File file = new File(SDPATH + fileName);
        return file.exists();
    }

    public File write2SDFromInput(String path,String fileName,InputStream input){
        File file = null;
        OutputStream output = null;
        try{
            creatSDDir(path);
            // path and fileName are joined with no separator, so path must end with "/", e.g.
            // "down/" + "a.apk". The caller still owns and closes input.
            file = creatSDFile(path + fileName);
            output = new FileOutputStream(file);
            byte buffer [] = new byte[4 * 1024];
            int length;

            while((length = input.read(buffer)) != -1){
                output.write(buffer, 0, length);
            }
            output.flush();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            try{
                // If creating the folder or file failed, output is still null; the exception from
                // close is caught below and file may be null.
                output.close();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * names and counts are parallel arrays: counts[i] is the highest part index of names[i].
     * Unlike the other helpers, errors are thrown.
     */
    public void initFile(String[] names,int[] counts) throws IOException{

        InputStream myInput;
        int zipcount = 0;
        String zipfilename = "img.zip";//assets/data中的zip文件名
        for(int i=zipcount;i<names.length;i++) {
            String filename = names[i];
            String filename2 = names[i];
            int maxlength = counts[i];
            //复制文件
            String outFileName = Config.SOFT_PATH + filename;
            File filepath = new File(outFileName);
            if (filepath.exists())
                filepath.delete();

            OutputStream myOutput = new FileOutputStream(outFileName);

            // Parts 0 through maxlength inclusive are appended in order. For example, counts[i] =
            // 2 copies data/<name>.3h0, .3h1 and .3h2 into one file. A missing part makes open
            // throw and leaves a partial file.
            for (int i2 = 0; i2 < maxlength + 1; i2++) {
                myInput = this.context.getAssets().open("data/" + filename2 + ".3h" + i2);
                byte[] buffer = new byte[1024];
                int length = myInput.read(buffer);
                // The loop stops at -1, end of stream, and also on a 0-byte read.
                while (length > 0) {
                    myOutput.write(buffer, 0, length);
                    length = myInput.read(buffer);
                }
                myOutput.flush();
                myInput.close();
            }
            myOutput.close();

            //复制zip文件

            String zipfileoutFileName = Config.SOFT_PATH + zipfilename;
            File zipfilepath = new File(zipfileoutFileName);
            if (zipfilepath.exists())
                zipfilepath.delete();

            OutputStream zipfilemyOutput = new FileOutputStream(zipfileoutFileName);


            myInput = this.context.getAssets().open("data/" + zipfilename);
            byte[] buffer = new byte[1024];
            int length = myInput.read(buffer);
            while (length > 0) {
                zipfilemyOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }
            zipfilemyOutput.flush();
            myInput.close();

            zipfilemyOutput.close();
        }
    }
}
