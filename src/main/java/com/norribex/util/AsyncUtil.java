/*
 * Keeps one shared instance that shares and exports measurement data. It builds send and share
 * chooser intents, copies an existing file into an export folder, or writes CSV and PDF files from
 * row data on AsyncTasks. initAsync must run first, because toasts, string lookups and
 * startActivity all use the stored Context. Each task reports Pre before its work and Post after
 * it through the matching callback field. A non-empty file path is then passed on, while an empty
 * result becomes a toast. The tasks call their callbacks without null checks, so the callback must
 * be set before a task runs.
 */
package com.norribex.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.norribex.ui.dialog.LoadDialog;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imit.util.StaticClass;
import com.velrotro.imitble.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 定义单例类，来处理异步的处理
 */
public class AsyncUtil {
    /**
     * Created lazily by getInstance and shared by every caller, so a Context or callback set by
     * one caller is what the next caller's tasks use.
     */
    private static AsyncUtil async = null;

    /**
     * Set by initAsync and read by every share and export path; it stays referenced by the
     * singleton until another initAsync call replaces it.
     */
    private Context mContext;

    /**
     * Used as the default cell border width of both PDF tables.
     */
    private int spacing = 2;     //设置表格显示的间距
    /**
     * Default cell padding of both PDF tables.
     */
    private int padding = 2;     //空白和边框的间距
    /**
     * Each columns array and each measure row must hold at least this many entries, because
     * indexes 0 to 5 are read.
     */
    private int colNumber = 6;   //表格列数
    /**
     * The first title array and the first user-info array must each hold at least this many
     * entries, because indexes 0 to 6 are read.
     */
    private int titleNumber = 7; //标题单元格列数
    private LoadDialog loadDialog;
    private String tag = getClass().getSimpleName();

    /**
     * 单例模式
     */
    private AsyncUtil() {

    }

    /**
     * The method is synchronized, so concurrent first calls still end up with the same object.
     */
    public static synchronized AsyncUtil getInstance() {
        if (async == null) {
            synchronized (AsyncUtil.class) {
                if (async == null)
                    async = new AsyncUtil();
            }
        }
        return async;
    }


    //执行前后的情况:
    public static enum AsyncState {Pre, Post, Background}

    //=======================================================================
    //======================发送至邮箱=========================================
    //最后异步执行完毕，需要显示的接口，据此来构建回调接口
    public interface OnCsvEmailCallBack {
        /**
         * Called with Pre from onPreExecute and with Post from onPostExecute, on the main thread.
         */
        void returnCsvState(AsyncState state);

        /**
         * Receives the CSV path only when it is non-empty.
         */
        void returnCsv(String csvPath);
    }

    /**
     * Read by CsvEmailTask with no null check, so it must be set before that task executes.
     */
    public OnCsvEmailCallBack csvEmailCallBack;

    public void setOnCsvEmailCallBack(OnCsvEmailCallBack callBack) {
        this.csvEmailCallBack = callBack;
    }

    //初始化
    public void initAsync(Context context) {
        // Must be called before any other method here.
        this.mContext = context;
        loadDialog = new LoadDialog(context);
    }

    //发送邮件
    public void sendSomeFilesToEmailOrOtherShare(Bitmap small_Img, String mailContent, ArrayList<Uri> dataPathStrings, List<String[]> csvDataList) {
        // The method goes ahead if any one input has content. For example, a null bitmap, an empty
        // Uri list and one CSV row still open the chooser with the generated CSV.
        if ((small_Img != null && !small_Img.isRecycled()) || (dataPathStrings != null && !dataPathStrings.isEmpty()) || (csvDataList != null && !csvDataList.isEmpty())) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                // Gives a non-null list, so the CSV Uri can be appended and the list can be put
                // into the intent.
                if (dataPathStrings == null || dataPathStrings.isEmpty()) {
                    dataPathStrings = new ArrayList<Uri>();
                }
                if (dataPathStrings == null || dataPathStrings.isEmpty()) {
                    dataPathStrings = new ArrayList<Uri>();
                }
                if (csvDataList != null && !csvDataList.isEmpty()) {
                    String mEmailCSV = StaticClass.MultimeterToCSV(csvDataList, IMitConstant.AppOutFiliePath + "email/");
                    if (!mEmailCSV.isEmpty()) {
                        dataPathStrings.add(Uri.parse("file://" + mEmailCSV));
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mEmailCSV));
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.share_Title));
                intent.putExtra(Intent.EXTRA_TEXT, mailContent);
                // Stores the whole Uri list under EXTRA_STREAM, replacing the single Uri put
                // above, since the extras keep one value per key; ACTION_SEND_MULTIPLE reads this
                // list.
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, dataPathStrings);
                intent.setType("text/csv");//设定格式
                // Shows the system chooser, so the user picks the app that sends the files.
                mContext.startActivity(Intent.createChooser(intent, "Meterbox iMit send email"));
            } catch (Exception e) {
                // Any exception, from writing the CSV or from starting the activity, ends in this
                // toast and not in a crash.
                Toast.makeText(mContext, R.string.share_not_email, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mContext, R.string.share_not_email, Toast.LENGTH_LONG).show();
        }
    }

    //异步->csv的类文件
    class CsvEmailTask extends AsyncTask<String, Integer, String> {
        /**
         * Rows handed to MultimeterToCSV on the worker thread; the list should not be changed
         * while the task runs.
         */
        private List<String[]> csvDataList_measure;

        public CsvEmailTask(List<String[]> data) {
            this.csvDataList_measure = data;
        }

        //执行前
        @Override
        protected void onPreExecute() {
            // 执行一次
            csvEmailCallBack.returnCsvState(AsyncState.Pre);
        }

        /**
         * Runs off the main thread and ignores params; it returns the CSV path or "".
         */
        @Override
        protected String doInBackground(String... params) {

            String mCsv = "";
            try {
                mCsv = StaticClass.MultimeterToCSV(csvDataList_measure, IMitConstant.AppOutFiliePath + "email/");
            } catch (Exception e) {
                // A failure yields "", as MultimeterToCSV gives for one, and onPostExecute then
                // shows the failure toast instead of a path.
                mCsv = "";
            }
            return mCsv;
        }

        //回调操作
        @Override
        protected void onPostExecute(String mCsv) {
            // 执行一次
            csvEmailCallBack.returnCsvState(AsyncState.Post);
            // An empty path means the CSV could not be written.
            if (mCsv != null && !mCsv.isEmpty()) {
                csvEmailCallBack.returnCsv(mCsv);
            } else {
                Toast.makeText(mContext, R.string.share_not_share_data, Toast.LENGTH_SHORT).show();
            }
        }
    }


    //=======================================================================
    //======================导出CSV、PDF=========================================
    //最后异步执行完毕，需要显示的接口，据此来构建回调接口
    public interface OnCsvCallBack {
        /**
         * Receives Pre and Post from CsvTask around the write.
         */
        void returnCsvState(AsyncState state);

        /**
         * Receives the path of the CSV written into AppExportData.
         */
        void returnCsv(String mCsv);
    }

    /**
     * Called by CsvTask without a null check, so it must be set before exportToCSV takes the row
     * branch.
     */
    public OnCsvCallBack csvCallBack;

    public void setOnCsvCallBack(OnCsvCallBack callBack) {
        this.csvCallBack = callBack;
    }

    //导出csv
    public void exportToCSV(ArrayList<Uri> bluetoothDateList, List<String[]> csvDataList) {

        // There are two sources. If the first Uri has a non-empty path, that file is copied.
        // Otherwise the rows are written by CsvTask. Later Uris in the list are never read.
        if ((bluetoothDateList != null && bluetoothDateList.size() > 0) || (csvDataList != null && !csvDataList.isEmpty())) {
            if (bluetoothDateList != null && bluetoothDateList.size() > 0 && bluetoothDateList.get(0).getPath() != null
                    && !bluetoothDateList.get(0).getPath().isEmpty())//有本地CSV数据可导出
            {
                // The destination keeps the source's file name. For example, "/a/b/rec.csv"
                // becomes AppExportData + "rec.csv", and any file already there is overwritten.
                String dest = IMitConstant.AppExportData + bluetoothDateList.get(0).getPath().substring(bluetoothDateList.get(0).getPath().lastIndexOf("/") + 1);
                String displayString = "";
                File destDir = new File(IMitConstant.AppExportData);//声明目录
                // Creates the export folder, so copyFile can open the destination for writing.
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                // The copy runs on the calling thread, not on a task, and the result is shown at
                // once as a toast.
                if (copyFile(bluetoothDateList.get(0).getPath(), dest)) {
                    displayString = mContext.getString(R.string.share_info_save_succeed)
                            + "\n" + dest;
                    Toast.makeText(mContext, displayString, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, R.string.share_info_save_failed, Toast.LENGTH_LONG).show();
                }
            } else if (csvDataList != null && !csvDataList.isEmpty())//记录保存
            {
                // The CSV is written in the background, and the result arrives through
                // csvCallBack.
                new CsvTask(csvDataList).execute();
            }

        } else {
            Toast.makeText(mContext, R.string.share_not_share_data, Toast.LENGTH_LONG).show();
        }
    }

    //异步->csv的类文件
    class CsvTask extends AsyncTask<String, Integer, String> {
        /**
         * Rows to write, read only on the worker thread.
         */
        private List<String[]> csvDataList_measure;

        public CsvTask(List<String[]> data) {
            this.csvDataList_measure = data;
        }

        //执行前
        @Override
        protected void onPreExecute() {
            // 执行一次
            csvCallBack.returnCsvState(AsyncState.Pre);
        }

        @Override
        protected String doInBackground(String... params) {

            String mCsv = "";
            try {
                // Writes straight into AppExportData, unlike the email task's email/ subfolder.
                mCsv = StaticClass.MultimeterToCSV(csvDataList_measure, IMitConstant.AppExportData);
            } catch (Exception e) {
                // Same rule as the email task: a failure yields "".
                mCsv = "";
            }
            return mCsv;
        }

        //回调操作
        @Override
        protected void onPostExecute(String mCsv) {
            // 执行一次
            csvCallBack.returnCsvState(AsyncState.Post);
            // An empty path means the write failed, so a toast is shown and csvCallBack gets no
            // path.
            if (mCsv != null && !mCsv.isEmpty()) {
                csvCallBack.returnCsv(mCsv);
            } else {
                Toast.makeText(mContext, R.string.share_not_share_data, Toast.LENGTH_SHORT).show();
            }
        }
    }


    //=======================================================================
    //======================导出PDF=========================================
    //最后异步执行完毕，需要显示的接口，据此来构建回调接口
    public interface OnPdfCallBack {
        /**
         * Receives Pre and Post from PdfTask around the PDF build.
         */
        void returnPdfState(AsyncState state);

        /**
         * Receives the path of the generated PDF, never an empty one.
         */
        void returnPdf(String pdfPath);
    }

    /**
     * Called by PdfTask without a null check, so it must be set before exportToPDF takes the row
     * branch.
     */
    public OnPdfCallBack pdfCallBack;

    public void setOnPdfCallBack(OnPdfCallBack callBack) {
        this.pdfCallBack = callBack;
    }

    //pdf所需的数据
    //                                Uri:地址；    列表单元：1-4；        标题单元：1-2；     前面缀的数据单元：1-6；     测量列表的数据1-6
    public void exportToPDF(ArrayList<Uri> bluetoothDateList, List<String[]> csvDataList, List<String[]> pdf_titles, List<String[]> pdf_userinfo, List<String[]> pdf_columns, List<String[]> pdf_measure) {
        // csvDataList only decides which branch runs; the PDF itself is built from the four pdf_
        // lists.
        if ((bluetoothDateList != null && bluetoothDateList.size() > 0) || (csvDataList != null && !csvDataList.isEmpty())) {
            if (bluetoothDateList != null && bluetoothDateList.size() > 0 && bluetoothDateList.get(0).getPath() != null
                    && !bluetoothDateList.get(0).getPath().isEmpty())//有本地PDF数据可导出
            {
                // Same naming as the CSV copy, but into AppExportPdf. For example, "/a/b/rep.pdf"
                // becomes AppExportPdf + "rep.pdf".
                String dest = IMitConstant.AppExportPdf + bluetoothDateList.get(0).getPath().substring(bluetoothDateList.get(0).getPath().lastIndexOf("/") + 1);
                String displayString = "";
                File destDir = new File(IMitConstant.AppExportPdf);//声明目录
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                if (copyFile(bluetoothDateList.get(0).getPath(), dest)) {
                    displayString = mContext.getString(R.string.share_info_save_succeed)
                            + "\n" + dest;
                    Toast.makeText(mContext, displayString, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, R.string.share_info_save_failed, Toast.LENGTH_LONG).show();
                }
            } else if (csvDataList != null && !csvDataList.isEmpty())//记录保存
            {
                // Only the four pdf_ lists reach the task; csvDataList is not passed.
                new PdfTask(pdf_titles, pdf_userinfo, pdf_columns, pdf_measure).execute();
            }
        } else {
            Toast.makeText(mContext, R.string.share_not_share_data, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Carries the four PDF lists from exportToPDF to the worker thread.
     */
    class PdfTask extends AsyncTask<String, Integer, String> {
        private List<String[]> pdfDataList_titles;
        private List<String[]> pdfDataList_userinfo;
        private List<String[]> pdfDataList_columns;
        private List<String[]> pdfDataList_measure;

        public PdfTask(List<String[]> pdf_titles, List<String[]> pdf_userinfo, List<String[]> pdf_columns, List<String[]> pdf_measure) {
            this.pdfDataList_columns = pdf_columns;
            this.pdfDataList_measure = pdf_measure;
            this.pdfDataList_titles = pdf_titles;
            this.pdfDataList_userinfo = pdf_userinfo;
        }

        //执行前
        @Override
        protected void onPreExecute() {
            // 执行一次
            pdfCallBack.returnPdfState(AsyncState.Pre);
        }

        @Override
        protected String doInBackground(String... params) {

            String mpdf = "";

            try {
                // Builds the new PDF under AppExportData.
                mpdf = exportPdfDocument(pdfDataList_titles, pdfDataList_userinfo, pdfDataList_columns, pdfDataList_measure, IMitConstant.AppExportData);
            } catch (Exception e) {
                // A failure here also yields "", as exportPdfDocument returns for the errors it
                // catches itself.
                mpdf = "";
            }
            return mpdf;
        }

        //回调操作
        @Override
        protected void onPostExecute(String mpdf) {
            // 执行一次
            pdfCallBack.returnPdfState(AsyncState.Post);
            // An empty name means exportPdfDocument caught an error, or the call threw.
            if (mpdf != null && !mpdf.isEmpty()) {
                pdfCallBack.returnPdf(mpdf);
            } else {
                Toast.makeText(mContext, R.string.share_not_share_data, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //------------附------------附加数据的PDF
    public String exportPdfDocument(List<String[]> pdfDataList_titles, List<String[]> pdfDataList_userinfo, List<String[]> pdfDataList_columns, List<String[]> pdfDataList_measure, String desfilePath) {
        // The page is 1500 by 2000 points, with a 100-point margin on each side.
        Document doc = new Document(new Rectangle(1500, 2000), 100, 100, 100, 100);
        String filename = "";
        try {

            //获取当前时间日期：
            Date curDate = new Date(System.currentTimeMillis());
            // The name is the month, day, four-digit year, hour, minute and second. Two exports
            // within the same second get the same name, and the later one overwrites the earlier.
            SimpleDateFormat formatter = new SimpleDateFormat("MMddyyyyHHmmss");
            String daytime = formatter.format(curDate);
            //存储pdf路径+名称
            filename = desfilePath + daytime + ".pdf";
            // Creates the folder, so the FileOutputStream below can create the file.
            new File(desfilePath).mkdirs();
            // The writer must be attached before doc.open(), so that the content goes to this
            // file.
            PdfWriter.getInstance(doc, new FileOutputStream(filename));
            doc.open();

            // The font is not embedded, so the PDF reader must supply it; every cell uses it at 15
            // points.
            BaseFont bfChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
            Font fontChinese = new Font(bfChinese, 15, Font.NORMAL);

            //显示标题
            PdfPTable table1 = new PdfPTable(titleNumber);
            // Seven equal relative widths; the array length must equal titleNumber, or setWidths
            // throws.
            float[] columnWidths1 = {2, 2, 2, 2, 2, 2, 2};
            table1.setWidths(columnWidths1);
            table1.setWidthPercentage(100);

            //设置全局的单元格的间距
            table1.getDefaultCell().setPadding(padding);
            //设置全局表格的间距
            table1.getDefaultCell().setBorderWidth(spacing);
            table1.getDefaultCell().setBackgroundColor(BaseColor.GREEN);
            //设置水平居中 组件内容居中
            table1.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            //标题
            for (int i = 0; i < titleNumber; i++) {
                // Only the first array in the titles list is read; a shorter array throws, and the
                // method then returns "".
                table1.addCell(new Paragraph(pdfDataList_titles.get(0)[i], fontChinese));
            }

            //用户信息
            for (int i = 0; i < titleNumber; i++) {
                // User info fills a second row of seven cells in the same table, directly under
                // the titles.
                table1.addCell(new Paragraph(pdfDataList_userinfo.get(0)[i], fontChinese));
            }

            //显示数据
            PdfPTable table2 = new PdfPTable(colNumber);
            // 设置表格的宽度百分比
            float[] columnWidths2 = {2, 2, 2, 8, 8, 2};
            // The relative widths add up to 24, so the fourth and fifth columns each get 8/24, one
            // third of the width, and the others 2/24 each.
            table2.setWidths(columnWidths2);
            table2.setWidthPercentage(100);

            //设置全局的单元格的间距
            table2.getDefaultCell().setPadding(padding);
            //设置全局表格的间距
            table2.getDefaultCell().setBorderWidth(spacing);
            table2.getDefaultCell().setBackgroundColor(BaseColor.GREEN);
            //设置水平居中 组件内容居中
            table2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            //第一行
            for (int i = 0; i < colNumber; i++) {
                // The header row comes from the first columns array only.
                table2.addCell(new Paragraph(pdfDataList_columns.get(0)[i], fontChinese));
            }

            //第二行-第n行
            for (int i = 0; i < pdfDataList_measure.size(); i++) {
                // Each measure row adds exactly six cells, so one array fills one table row; an
                // empty measure list leaves only the header row.
                for (int j = 0; j < colNumber; j++) {
                    //此处 i,j表示第i+2行j+1个单元格的数据
                    table2.addCell(new Paragraph(pdfDataList_measure.get(i)[j], fontChinese));
                }
            }

            //将两个表格添加到文档之中
            doc.add(table1);
            // Both tables are added only here, so any exception above leaves the document without
            // them, and then "" is returned instead of the file name (or closing the empty document
            // throws).
            doc.add(table2);
        } catch (Exception e) {
            e.printStackTrace();
            // An empty name tells PdfTask that the export failed; a file that was already created
            // stays on disk.
            filename = "";
        }
        doc.close();
        // The name includes desfilePath, so it is a full path.
        return filename;
    }

    // 文件拷贝要用到的方法
    private Boolean copyFile(String oldPath, String newPath) {
        try {
            // Counts copied bytes only for the console print.
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);//建立该路径的file
            //如果母文件存在
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);//建立新文件
                // The file is copied in chunks of this buffer size.
                byte[] buffer = new byte[1444];
                // read returns -1 at end of file, so the last chunk can be shorter than the
                // buffer.
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                return true;
            }
            // A missing source gives false and creates no destination file.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            // An open or I/O failure also gives false, so the caller shows the failure toast.
            return false;
        }
    }

    //=======================================================================
    //======================发送图片=========================================
    //发送邮件
    public void sendPhotoToEmail(Bitmap small_Img, String mailContent, ArrayList<Uri> dataPathStrings, List<String[]> csvDataList) {
        // If the bitmap is null or recycled, some Uris still let the call through, but those Uris
        // are never attached; only the image file is sent, after its save failed with the error
        // toast. csvDataList is not used.
        if ((small_Img != null && !small_Img.isRecycled()) || (dataPathStrings != null && !dataPathStrings.isEmpty())) {
            //生成一张图片到本地
            File outfile = saveShareImages(small_Img);
            try {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Meterbox iMit");
                // outfile is never null, because saveShareImages returns a File even when the
                // write failed.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + outfile.getPath()));
                intent.setType("image/jpeg");
                mContext.startActivity(Intent.createChooser(intent, "Choose Email Client"));
            } catch (Exception e) {
                // Reached if starting the chooser throws.
                Toast.makeText(mContext, "system email error!", Toast.LENGTH_SHORT).show();
            }
            /*使用完毕后，删除本地处理后的图片文件*/
            if (outfile.exists()) {
                //程序退出时删除
                outfile.deleteOnExit();
            }
        } else {
            // Shown when there is neither a usable bitmap nor any Uri.
            Toast.makeText(mContext, R.string.share_not_share_file, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the bitmap as a JPEG with quality 100 to a fixed name in temp/, overwriting the
     * previous share image, and returns that File.
     */
    private File saveShareImages(Bitmap small_Img) {
        File file = null;
        String filepath = IMitConstant.AppOutFiliePath + "temp/";

        //========图片缩略图的建立=========
        File destDir = new File(filepath);//声明目录
        if (!destDir.exists()) {
            destDir.mkdirs();
            // 测试此抽象路径名表示的文件是否存在。
            // 若不存在，创建此抽象路径名指定的目录及必要但不存在的父目录。
        }
        file = new File(filepath, "from_MeterboxiMit.jpg");
        try {
            // The image is written only when external storage is mounted. Otherwise the returned
            // File is left untouched and may not exist or may hold an older image.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) // 检测sd是否可用
            {
                BufferedOutputStream outputStream = new BufferedOutputStream(
                        new FileOutputStream(file));
                // A null or recycled bitmap throws here, which leads to the error toast below.
                small_Img.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();

            }
        } catch (Exception e) {
            // The File is still returned after this toast.
            Toast.makeText(mContext, "image save error!", Toast.LENGTH_SHORT).show();

        }
        return file;
    }
}
