/*
 * Writes a list of beans to a UTF-8 CSV file. The header row comes from the map's values, and each
 * data row reads the bean property named by each map key through BeanUtils. Every cell is quoted,
 * and columns follow the LinkedHashMap's insertion order. The method returns the file, or null
 * after any failure.
 */
package com.norribex.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

public class CSVutils {
    private static CSVutils instance =null;
    /**
     * Static, so each new instance replaces the Context for all instances.
     */
    private static Context con;
    /**
     * Hold the file and writer of the latest call, so one instance should not run two calls at
     * once.
     */
    File csvFile;
    BufferedWriter csvFileOutputStream;
    public CSVutils(Context context)
    {
        super();
        con=context;
        this.csvFile=null;
        this.csvFileOutputStream=null;
    }

    public File createCSVFile(List exportData,LinkedHashMap rowMapper, String outPutPath,String filename) {

        try {
            // 创建CSV表格文件
            csvFile = new File(outPutPath  +filename+".csv");
            csvFile.getParentFile().mkdir();//先建立所在文件夹
            Log.v("csv", "ok");
            File parent = csvFile.getParentFile();
            if (parent != null && !parent.exists()) {
                // mkdirs also creates missing ancestors, which the single mkdir above cannot.
                parent.mkdirs();
            }
            // If the file already exists this returns false, and the stream opened next truncates
            // it.
            csvFile.createNewFile();

            csvFileOutputStream = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(csvFile), "UTF-8"),1024);
            // 写入BOM，再写入表头
            csvFileOutputStream.write(0xFEFF);
            for (Iterator propertyIterator = rowMapper.entrySet().iterator(); propertyIterator
                    .hasNext();)
            {
                Map.Entry propertyEntry = (Map.Entry) propertyIterator
                        .next();
                // Quotes inside a header are doubled. For example, say "hi" is written as "say
                // ""hi""".
                csvFileOutputStream.write("\""+propertyEntry.getValue().toString().replace("\"", "\"\"")+"\"");
                if (propertyIterator.hasNext()) {
                    csvFileOutputStream.write(",");
                }
            }
            csvFileOutputStream.newLine();
            for (Iterator iterator = exportData.iterator(); iterator.hasNext();)
            {
                Object row = iterator.next();

                for (Iterator propertyIterator = rowMapper.entrySet().iterator(); propertyIterator
                        .hasNext();)
                {

                    Map.Entry propertyEntry = (Map.Entry) propertyIterator
                            .next();

                    // A null property value is written as an empty cell; quotes inside a cell are doubled.
                    String cell = BeanUtils.getProperty(row, propertyEntry.getKey().toString());
                    csvFileOutputStream.write( "\"" +(cell == null ? "" : cell.replace("\"", "\"\""))+"\"");
                    if (propertyIterator.hasNext()) {
                        csvFileOutputStream.write(",");
                    }
                }
                // No line break is written after the last row, so the file ends without a trailing
                // newline.
                if (iterator.hasNext()) {
                    csvFileOutputStream.newLine();
                }
            }
            csvFileOutputStream.flush();
        } catch (Exception e) {
            // 出错时关闭文件，返回null
            csvFile = null;
        } finally {
            try {
                if (csvFileOutputStream != null) {
                    // Closing in finally releases the file after both success and failure.
                    csvFileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // null after a failure.
        return csvFile;
    }
}
