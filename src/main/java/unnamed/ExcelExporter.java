/*
 * Builds .xls workbooks with the jxl library. initExcel creates a new file whose sheet 0 holds a
 * styled header row. writeSheet and writeNestedSheet then reopen that file, copy it into a
 * writable workbook and write data rows from row index 1 down. The cell styles live in static
 * fields that initStyles fills, and only initExcel calls initStyles, so the write methods rely on
 * an earlier initExcel in the same process. exportGameRecords and exportDemoSheet each build a
 * timestamped file in the record folder, write localized or fixed headers, then map beans to rows
 * through an anonymous mapper.
 */
package unnamed;

import androidx.annotation.NonNull;
import android.content.Context;
import android.text.TextUtils;

import com.sys.lummic.R;
import com.sys.lummic.fragment.historyBean.FirstBean;

import java.io.File;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Excel表格操作工具类
 */
public class ExcelExporter {
    /**
     * Shared formatter for the timestamp in export file names, so two exports made in different
     * milliseconds get different names.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.ENGLISH);
    public static final String appName = "Lummic";
    ///////////////
    public static final String excelUtilName = "lxExcelUtil";
    /**
     * These six static style fields stay null until initStyles runs, and every Label built by the
     * write methods passes plainStyle.
     */
    public static WritableFont titleFont;      // 标题字体
    public static WritableCellFormat titleStyle;     // 标题样式
    public static WritableFont bodyFont;       // 表头字体
    public static WritableCellFormat bodyStyle;      // 表头样式
    public static WritableFont plainFont;      // 常规字体
    public static WritableCellFormat plainStyle;     // 常规样式
    ///////////////////
    /**
     * 静态 sampleRows 样例数据
     */
    public static final List<SampleRecord> sampleRows = new ArrayList<SampleRecord>() {
        {
            // The record number drives exportDemoSheet's mapper: record 1 gets one extra cell and
            // record 3 gets three, so these rows are deliberately ragged.
            add(new SampleRecord(1, "名称1", "状态1", "物品1", "20230101", "标签1"));
            add(new SampleRecord(2, "名称2", "状态2", "物品2", "20230102", "标签2"));
            add(new SampleRecord(3, "名称3", "状态3", "物品3", "20230103", "标签3"));
            add(new SampleRecord(4, "名称4", "状态4", "物品4", "20230104", "标签4"));
            add(new SampleRecord(5, "名称5", "状态5", "物品5", "20230105", "标签5"));
            add(new SampleRecord(6, "名称6", "状态6", "物品6", "20230106", "标签6"));
            add(new SampleRecord(7, "名称7", "状态7", "物品7", "20230107", "标签7"));
        }
    };

    // ---------------------- 核心映射接口 ----------------------

    /**
     * 行映射接口：实现此接口将「所有JavaBean 类型」的实体类 转换为Excel的List<String>一行数据。
     */
    public interface RowMapper {
        <T> List<String> toRow(T t);
    }

    /**
     * 多行/子表行映射接口：实现此接口将「所有JavaBean 类型」的实体类 转换为Excel的List<List<String>>多行数据行
     */
    public interface NestedRowMapper {
        <T> List<List<String>> toNestedRows(T t);
    }
    ///////////////////////////

    /**
     * 示例记录类：用于演示将实体类数据写入Excel。
     */
    public static class SampleRecord {
        public int number;
        public String name;
        public String status;
        public String item;
        public String time;
        public String tag;

        /**
         * Stores the six values as given, without checks; exportDemoSheet reads them back in this
         * same order.
         */
        public SampleRecord(int number, String name, String status,
                            String item, String time, String tag) {
            this.number = number;
            this.name = name;
            this.status = status;
            this.item = item;
            this.time = time;
            this.tag = tag;
        }
    }
    /////////////////////////////

    /** Lummic游戏记录导出到Excel，返回生成的文件路径。 */
    public static String exportGameRecords(@NonNull Context context, List<FirstBean> dataList) {
        // Clears the record folder, writes a new workbook and returns its absolute path. Null is
        // returned when initExcel or writeNestedSheet reports a failure.
        String excelPath;
        String folderPath;
        String sheetName = "Lummic game record";
        // The folder is created if absent; every entry already in it is deleted below, so after a
        // successful call only the new export remains there.
        folderPath = FileUtil.getRecFolder(context, appName);
        FileUtil.createDirectory(folderPath);
        // 删除目录中旧的导出文件
        try {
            // Each deletion result is ignored, and File.delete fails on a non-empty subdirectory,
            // which then stays in place; any exception ends the cleanup without stopping the
            // export.
            File folder = new File(folderPath);
            File[] files = (folder).listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    boolean ret = file.delete();
                    new StringBuilder()
                            .append("OnOutportExcelLummic Del: ").append(ret).append("  " ).append(file.getName());
                }
            }
        } catch (Exception ignored) {}
        Date now = new Date();
        // Gives a name such as Lummic_<timestamp>.xls, made absolute inside the record folder.
        excelPath = "Lummic_"+dateFormat.format(now)+".xls";
        excelPath = new File(folderPath , excelPath).getAbsolutePath();
        // 创建表格（表头）
        String[] headers = {
                context.getString(R.string.history_gmDate),
                context.getString(R.string.history_gmTime),
                context.getString(R.string.history_gmMode),
                context.getString(R.string.history_gmName),
                context.getString(R.string.history_gmDurs),
                context.getString(R.string.history_gmCount),
                context.getString(R.string.history_gmPlays)};
        // initExcel returns -1 when the file already exists and -2 on an exception; either one
        // aborts the export with null.
        if (initExcel(excelPath, sheetName, headers) != 0) return null;
        // 写入记录行
        int writeRet = writeNestedSheet(dataList, excelPath, new ExcelExporter.NestedRowMapper() {
            @Override
            public <T> List<List<String>> toNestedRows(T t) {
                FirstBean bean = (FirstBean)t;
                List<List<String>> mst = new ArrayList<>();
                for (FirstBean.SecondBean gmRecord : bean.list) {
                    // Unselected records are skipped entirely, and they do not advance the row
                    // index.
                    if (!gmRecord.isSel) continue;
                    String time = AppUtils.formatTime("HH:mm:ss", gmRecord.gmTmieMs);

                    List<String> masterRow = new ArrayList<>();

                    // devNoOf maps the game type to a string resource id, which is resolved here
                    // into the localized mode label.
                    String dev = context.getString(GameConfigs.devNoOf(gmRecord.gmType));
                    // A null or empty name becomes an empty cell rather than the text "null".
                    String sqName = TextUtils.isEmpty(gmRecord.gmName) ? "" : gmRecord.gmName;

                    // These first seven cells line up with the seven headers; every area summary
                    // added below goes into the columns after the last header.
                    masterRow.add(bean.gmTime);
                    masterRow.add(time);
                    masterRow.add(dev);
                    masterRow.add(sqName);
                    masterRow.add(gmRecord.gmDurtms + "s");
                    masterRow.add(gmRecord.gmCount+"");
                    masterRow.add(gmRecord.gmPlyCnt+"");

                    // gTile is the localized group title, numbered from 1 because mid is
                    // zero-based (mid 0 gives title number 1).
                    for (FirstBean.SecondBean.ThirdBean brgType : gmRecord.list) {
                        String gTile = String.format(Locale.ENGLISH,
                                context.getString(R.string.proup_title_txt),
                                brgType.mid+1);

                        for (FirstBean.SecondBean.ThirdBean.AreasBean items : brgType.list) {
                            // Each area adds at most one cell, chosen by dType; a dType other than
                            // 0 to 3 adds no cell at all.
                            switch (items.dType){
                                case 0:{
                                    // For dType 0 the cell reads like "<title>: [<player label>:P]
                                    // [<ok label>:5] [<error label>:1] [<avg label>:320ms]".
                                    String userInfo = String.format(Locale.ENGLISH,
                                            "[%s:%s] ",
                                            context.getString(R.string.history_plyName), items.gmPlyName);

                                    String perInfo = String.format(Locale.ENGLISH,
                                            "[%s:%d] ",
                                            context.getString(R.string.history_gmOk), items.gmOkCount) +
                                            String.format(Locale.ENGLISH,
                                                    "[%s:%d] ",
                                                    context.getString(R.string.history_gmEr), items.gmErCount) +
                                            String.format(Locale.ENGLISH,
                                                    "[%s:%dms]",
                                                    context.getString(R.string.history_gmVag), items.gmAckSped);
                                    masterRow.add(String.format(Locale.ENGLISH, "%s: ", gTile) +
                                            userInfo + perInfo);
                                }break;
                                case 1:{
                                    // For dType 1 there is no group-title prefix; the cell adds
                                    // the count, the score and the duration after the same player,
                                    // ok, error and speed fields.
                                    String userInfo = String.format(Locale.ENGLISH,
                                            "[%s:%s] ",
                                            context.getString(R.string.history_plyName), items.gmPlyName);

                                    // The score uses %.2f with an English locale, so 87.456
                                    // becomes "87.46" with a dot, followed by the localized points
                                    // suffix.
                                    String perInfo = String.format(Locale.ENGLISH,
                                            "[%s:%d] ",
                                            context.getString(R.string.history_gmOk), items.gmOkCount) +
                                            String.format(Locale.ENGLISH,
                                                    "[%s:%d] ",
                                                    context.getString(R.string.history_gmEr), items.gmErCount) +
                                            String.format(Locale.ENGLISH,
                                                    "[%s:%dms] ",
                                                    context.getString(R.string.history_gmVag), items.gmAckSped) +
                                            String.format(Locale.ENGLISH,
                                                    "[%s:%d] ",
                                                    context.getString(R.string.history_AsCnt), items.gmCnt) +
                                            String.format(Locale.ENGLISH,
                                                    "[%s:%.2f%s] ",
                                                    context.getString(R.string.history_AsScore),
                                                    items.Score,
                                                    context.getString(R.string.AsTimeList_points)) +
                                            String.format(Locale.ENGLISH,
                                                    "[%s:%dms]",
                                                    context.getString(R.string.history_AsDur), items.VagTms);
                                    masterRow.add(userInfo + perInfo);
                                }break;

                                case 3 :{
                                    // When mRunT is null an empty string is still added, so this
                                    // area still takes up one column.
                                    StringBuilder mlt = new StringBuilder();
                                    StringBuilder det = new StringBuilder();
                                    if (items.mRunT != null) {

                                        mlt.append(String.format(Locale.ENGLISH, "%s: ", gTile));
                                        // The header names the run and its segment count, for
                                        // example "Run(2): ", before the segment details.
                                        mlt.append(String.format(Locale.ENGLISH,
                                                "%s(%d): ",
                                                items.mRunT.name,
                                                items.mRunT.list.size()));
                                        int havValT = 0;
                                        if (items.mRunT.list.size() > 0) {
                                            for (FirstBean.SecondBean.ThirdBean.AreasBean.runTit rtTime : items.mRunT.list) {
                                                // The havValT flag puts a comma before every segment
                                                // except the first, so segments read "[a],[b]".
                                                if (havValT != 0) det.append(",");
                                                // 起点索引为负时以 "s" 表示起点
                                                if (rtTime.stIdx < 0)
                                                    det.append(String.format(Locale.ENGLISH,
                                                        "[s->%d:(%d)%dms]",
                                                    (rtTime.enIdx + 1), rtTime.durms, rtTime.tolms));
                                                else
                                                    det.append(String.format(Locale.ENGLISH,
                                                        "[%d->%d:(%d)%dms]",
                                                    (rtTime.stIdx + 1), (rtTime.enIdx + 1), rtTime.durms, rtTime.tolms));

                                                havValT = 1;
                                            }
                                        }
                                        mlt.append(det.toString());
                                    }
                                    masterRow.add(mlt.toString());
                                }break;
                                case 2 :{
                                    // Falls back to the localized default player name when
                                    // gmPlyName is null or empty.
                                    String plyName = context.getString(R.string.ActGm_playerDefalut);
                                    if (!TextUtils.isEmpty(items.gmPlyName)) plyName = items.gmPlyName;
                                    StringBuilder mlt = new StringBuilder();
                                    StringBuilder det = new StringBuilder();

                                    mlt.append(String.format(Locale.ENGLISH, "%s: ", gTile));
                                    mlt.append(
                                            String.format(Locale.ENGLISH, "[%s:%s] ",
                                            context.getString(R.string.history_plyName),
                                                    plyName));

                                    for (FirstBean.SecondBean.ThirdBean.AreasBean.rmyIt blckk : items.list) {
                                        // det is cleared for each block so the id list holds only
                                        // this block's ids.
                                        det.setLength(0);
                                        // The first block opens with "{", and each later one with
                                        // ", {". indexOf compares the block against the list to
                                        // decide which case applies.
                                        mlt.append(String.format(Locale.ENGLISH, "%s{",
                                        items.list.indexOf(blckk) == 0 ? "" : ", "));
                                        mlt.append(String.format(Locale.ENGLISH, "%s:%d, ",
                                        context.getString(R.string.history_SqLevel), blckk.level));
                                        mlt.append(String.format(Locale.ENGLISH, "%s:%dms, ",
                                        context.getString(R.string.history_SqDur), blckk.plyTms));
                                        // The ids are joined with commas and no spaces; for
                                        // example, level 2, plyTms 1500 and ids 3 and 5 give
                                        // "{<level>:2, <dur>:1500ms, <list>:[3,5]}".
                                        if (blckk.list.size() > 0) {
                                            int havVal2 = 1;
                                            for (FirstBean.SecondBean.ThirdBean.AreasBean.clIt col : blckk.list) {
                                                det.append(String.format(Locale.ENGLISH, "%s%d", havVal2 != 0 ? "" : ",", col.did));
                                                havVal2 = 0;
                                            }
                                        }
                                        mlt.append(String.format(Locale.ENGLISH, "%s:[%s]", context.getString(R.string.history_SqList), det.toString()));
                                        mlt.append("}");
                                    }
                                    // All blocks of the area go into one cell; with an empty block
                                    // list only the title and player part remains.
                                    masterRow.add(mlt.toString());
                                }break;
                            }
                        }
                    }
                    // The row is added even when no area produced a cell, so it then holds just
                    // the seven base columns.
                    mst.add(masterRow);
                }
                return mst;
            }
        });
        // Only -2 turns into null. A null or empty dataList makes writeNestedSheet return -1, and
        // the path of a header-only file is still returned.
        if (writeRet == -2) return null;

        return excelPath;
    }

    // ---------------------- 示例数据导出 ----------------------
    public static void exportDemoSheet(@NonNull Context context) {
        String excelPath;
        String folderPath;
        // Builds the same kind of timestamped file as exportGameRecords, but the folder is not
        // cleared first and neither status code is read or returned.
        String sheetName = "demoSheetName";
        folderPath = FileUtil.getRecFolder(context, appName);
        FileUtil.createDirectory(folderPath);
        // 创建表格（表头）
        String[] headers = {"柜子号", "姓名", "状态", "物品"
                , "时间", "标签"};
        Date now = new Date();
        excelPath = "Lummic_"+dateFormat.format(now)+".xls";
        excelPath = new File(folderPath , excelPath).getAbsolutePath();
        initExcel(excelPath, sheetName, headers);

        //顺序写入
        writeSheet(sampleRows, excelPath, new RowMapper() {
            // The demo mapper prefixes the number with "号" and appends extra cells for records 1
            // and 3, which shows how rows wider than the header are written.
            @Override
            public <T> List<String> toRow(T t) {
                SampleRecord rsd =(SampleRecord) t;
                List<String> row = new ArrayList<>();

                row.add(rsd.number+"号");
                row.add(rsd.name);
                row.add(rsd.status);
                row.add(rsd.item);
                row.add(rsd.time);
                row.add(rsd.tag);

                // Record 1 gets one extra cell, "add1"; record 3 gets "AA 0" to "AA 2", so its row
                // spans nine columns against six headers.
                if (rsd.number ==1) row.add("add"+rsd.number);
                else if (rsd.number ==3) {
                    row.add("AA 0");
                    row.add("AA 1");
                    row.add("AA 2");
                }
                return row;
            }
        });
    }
    // ---------------------- 初始化Excel和样式字体 ----------------------

    public static void initStyles(){
        // Each call builds fresh fonts and formats and replaces all six static fields. jxl setters
        // can throw, and if one does the rest is skipped and the later fields keep their previous
        // values.
        try {
            // 标题、表头和数据单元格的字体与格式
            // 标题：14号字体
            titleFont = new WritableFont(WritableFont.ARIAL, 14, WritableFont.BOLD);
            // White bold 14-point text on a blue background with thin borders on all sides.
            titleFont.setColour(Colour.WHITE);
            titleStyle = new WritableCellFormat(titleFont);
            titleStyle.setAlignment(Alignment.CENTRE);
            titleStyle.setBorder(Border.ALL, BorderLineStyle.THIN);
            titleStyle.setBackground(Colour.BLUE);
            // 表头：10号字体
            bodyFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
            // Header cells are bold, centered and grey-backed, and they wrap, so long column names
            // flow onto more lines instead of spilling over.
            bodyStyle = new WritableCellFormat(bodyFont);
            bodyStyle.setAlignment(Alignment.CENTRE);
            bodyStyle.setBorder(Border.ALL, BorderLineStyle.THIN);
            bodyStyle.setBackground(Colour.GREY_25_PERCENT);
            bodyStyle.setWrap(true);

            // 数据：10号字体
            plainFont = new WritableFont(WritableFont.ARIAL, 10);
            // Data cells are centered both ways and wrap, so long area summaries stay inside their
            // columns.
            plainStyle = new WritableCellFormat(plainFont);
            plainStyle.setAlignment(Alignment.CENTRE);
            plainStyle.setVerticalAlignment(VerticalAlignment.CENTRE);
            plainStyle.setBorder(Border.ALL, BorderLineStyle.THIN);
            plainStyle.setWrap(true);


        } catch (Exception ignored) {}
    }

    /**
     * Joins the items with ", " inside braces: ["a","b"] gives "{a, b}". A null or empty list
     * gives "{ }".
     */
    public static String joinBraced(List<String> list) {
        if (list == null || list.size() == 0)
            return "{ }";

        StringBuilder line = new StringBuilder();
        boolean spName = false;

        line.append("{");
        for (String s : list) {
            if (spName)  line.append(", ");
            line.append(s);
            spName = true;
        }
        line.append("}");

        return line.toString();
    }

    /**
     * 初始化Excel表格（参数1：文件路径；参数2：Sheet名称；参数3：表头列名）
     * @param excelFilePath Excel文件路径
     * @param sheetName Sheet名称
     * @param colName 表头列名
     * @return 错误码：0=成功，-1=文件存在，-2=异常
     */
        public static int initExcel(String excelFilePath, String sheetName, String[] colName) {
        // initStyles runs first so titleStyle and bodyStyle exist before any Label uses them; the
        // write methods reuse plainStyle from this call.
        initStyles();
        WritableWorkbook writableWorkbook = null;
        try {
            // 步骤1：判断文件是否已存在（已存在则不覆盖，返回状态码）
            File file = new File(excelFilePath);
            // An existing file is never overwritten: the method returns -1 without opening or
            // changing it.
            if (file.exists()) {
                new StringBuilder().append("initExcel 文件存在:").append(excelFilePath);
                return -1;  // 文件已存在
            }

            // 步骤1.1：新建 excel 文件
            boolean newFile = file.createNewFile(); // 创建文件
            new StringBuilder().append("initExcel createNewFile:").append(newFile);

            // 步骤2：创建可写入Excel工作簿（从file文件创建，不是输入流！）
            writableWorkbook = Workbook.createWorkbook(file);

            // 步骤3：创建Sheet表（Sheet索引从0开始）
            int sheetIndex = 0;
            // The sheet goes at index 0 because writeSheet and writeNestedSheet both look up sheet
            // 0.
            WritableSheet rSheet = writableWorkbook.createSheet(sheetName, sheetIndex);

            // 步骤4.1：写入 主标题
            rSheet.addCell(new Label(0, 0, excelFilePath, titleStyle));

            // 步骤4.2：写入 Excel表 标题行
            int headerRowIndex = 0;  // 标题行位于Excel第1行（索引0）
            // Each header cell sits at row 0, and its column width is max(name length, 8) + 4.
            // "Date" gives 12, and a 20-character name gives 24.
            for (int i = 0; i < colName.length; i++) {
                String name = colName[i];

                // 计算当前列应设置的宽度（取：列名长度和8的较大值，加4个字符余量）
                int calcWidth = Math.max(name.length(), 8) + 4;

                Label cell = new Label(i, headerRowIndex, name, bodyStyle);
                rSheet.addCell(cell);
                // 设置列宽
                rSheet.setColumnView(i, calcWidth);
            }

            // 步骤4.3：设置第1行高度为340
            rSheet.setRowView(0, 340);

            // 步骤5：写入数据到Excel文件
            writableWorkbook.write();
            // The workbook has been written but is closed only in finally; that close still runs
            // after this return.
            return 0;   // 初始化成功
        } catch (Exception e) {
            // Every failure is folded into -2 here, including a failed createNewFile or a jxl
            // write error, so the caller cannot tell which step failed.
            e.printStackTrace();
            return -2;  // 异常
        } finally {
            // 步骤6：释放资源（必须关闭，否则文件占用）
            if (writableWorkbook != null) {
                try {
                    // Close errors are swallowed, so a workbook that fails to close still leaves
                    // the result already chosen by the try block.
                    writableWorkbook.close();
                } catch (Exception ignored) {
                }
            }
        }
    }



    // ---------------------- 写入主表数据 ----------------------
    /**
     * 写入主表数据到当前Sheet（参数1：数据列表；参数2：文件路径；参数3：行映射接口）
     * @param dataList 数据列表
     * @param excelFilePath Excel文件路径
     * @param rowMapper 行映射接口（将实体转为主表的List<String>行）
     * @return 错误码：0=成功，-1=参数无效，-2=异常
     */
    public static <T> int writeSheet(
            List<T> dataList, String excelFilePath, RowMapper rowMapper) {
        // Invalid input returns -1 before the file is opened, leaving the workbook exactly as
        // initExcel left it.
        if (dataList == null || dataList.size() == 0 || rowMapper == null) {
            return -1;  // 数据列表/参数无效
        }

        WorkbookSettings config = null;
        FileInputStream fileInputStream = null;
        WritableWorkbook workBook = null;
        int sheetIndex = 0;
        try {
            // 步骤1：读取配置指定文件编码
            config = new WorkbookSettings();
            config.setEncoding(System.getProperty("file.encoding"));
            // 步骤2：打开Excel文件输入流（获取已存在的工作簿）
            fileInputStream = new FileInputStream(new File(excelFilePath));
            // The existing workbook is read first because createWorkbook(file, oldBook) copies its
            // contents, header included, into a new writable workbook that writes back to the same
            // path.
            Workbook oldBook = Workbook.getWorkbook(fileInputStream);
            // 步骤3：创建可写入的工作簿（基于已存在的工作簿更新）
            workBook = Workbook.createWorkbook(new File(excelFilePath), oldBook);
            // 步骤4：获取Sheet表（Sheet索引从0开始）
            WritableSheet rSheet = workBook.getSheet(sheetIndex);

            // rowCalWidth keeps the widest width seen per column, so a column only grows. Cells of
            // lengths 12 and then 3 give 16, then 16 again, not 12.
            List<Integer> rowCalWidth = new ArrayList<>();

            // 遍历数据集合，每个实体转为一行数据
            for (int i = 0; i < dataList.size(); i++) {
                // 使用行映射转换实体对象为List<String>格式的数据行（String按顺序代表Excel一行的单个数据）
                List<String> row = rowMapper.toRow(dataList.get(i));
                // 遍历当前行的每个单元格数据
                for (int j = 0; j < row.size(); j++) {
                    // Item i is written at row i + 1, always starting just below the header, so
                    // anything already in those rows is overwritten. A null cell text throws at
                    // length() and makes the method return -2.
                    String n = row.get(j);
                    // 创建可写入的文本单元格
                                        Label cell = new Label(j, i + 1, n, plainStyle);
                    rSheet.addCell(cell);

                    // 计算并设置列宽
                    int calcWidth = Math.max(n.length(), 8) + 4;
                    // The first time a column index appears, its width is recorded; rows may be
                    // longer than earlier ones, which is why the list grows lazily.
                    if (j >= rowCalWidth.size()) rowCalWidth.add(calcWidth);
                    int oldCalW = rowCalWidth.get(j);
                    if (calcWidth > oldCalW) {

                        rowCalWidth.set(j, calcWidth);
                    } else calcWidth = oldCalW;
                    rSheet.setColumnView(j, calcWidth);

                }
                // 标题行(索引0) + 数据从索引1开始，当前是第 (i+1) 行（索引 i+1）
                // 固定行高为 350
                rSheet.setRowView(i + 1, 350);
            }
            // 步骤6：写入数据到Excel文件
            workBook.write();
            // 步骤7：关闭读取的工作簿
            oldBook.close();
            // oldBook is closed only after write(), because the writable copy was built from it.
            return 0;  // 写入主表成功
        } catch (Exception e) {
            // Any failure while reading, mapping or writing becomes -2, and the file may then keep
            // its previous contents.
            e.printStackTrace();
            return -2;  // 写入异常
        } finally {
            // 步骤8：关闭文件流（避免资源泄漏）
            if (workBook != null) {
                try {
                    // The writable workbook is closed before the input stream, and errors from
                    // either close are ignored.
                    workBook.close();
                } catch (Exception ignored) {
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    // ---------------------- 写入子表（嵌套行） ----------------------
    /**
     * 写入子表（嵌套行）到当前Sheet（参数1：数据列表；参数2：文件路径；参数3：嵌套行映射接口）
     * @param dataList 数据列表
     * @param excelFilePath Excel文件路径
     * @param nestedRowMapper 嵌套行映射接口（将实体转为子表的List<List<String>>行）
     * @return 错误码：0=成功，-1=参数无效，-2=异常
     */
    public static <T> int writeNestedSheet(
            List<T> dataList, String excelFilePath, NestedRowMapper nestedRowMapper) {
        // As in writeSheet, -1 means nothing was written; exportGameRecords turns only -2 into
        // null.
        if (dataList == null || dataList.size() == 0 || nestedRowMapper == null) {
            return -1;  // 数据列表/参数无效
        }
        int sheetIndex = 0;     // 目标Sheet索引（从0开始，即第一个Sheet）
        WorkbookSettings config = null;
        FileInputStream fileInputStream = null;
        WritableWorkbook workBook = null;
        try {
            // 步骤1：读取配置显式指定文件编码
            config = new WorkbookSettings();
            config.setEncoding(System.getProperty("file.encoding"));
            // 步骤2：打开Excel文件输入流（获取已存在的工作簿）
            fileInputStream = new FileInputStream(new File(excelFilePath));
            // The workbook written by initExcel is read back so its header row survives in the
            // writable copy created next.
            Workbook oldBook = Workbook.getWorkbook(fileInputStream);
            // 步骤3：创建可写入的工作簿（基于已存在的工作簿更新）
            workBook = Workbook.createWorkbook(new File(excelFilePath), oldBook);
            // 步骤4：获取Sheet表（Sheet索引从0开始）
            WritableSheet rSheet = workBook.getSheet(sheetIndex);

            // currentRow is shared across all entities, so their row groups stack: if the first
            // entity maps to 2 rows they land at 1 and 2, and the next entity starts at 3.
            int currentRow = 1;     // 当前写入的行索引（从1开始，第0行为表头）

            List<Integer> rowCalWidth = new ArrayList<>();
            // 遍历数据集合，处理每个记录
            for (T tData : dataList) {
                // 使用嵌套行映射接口，将当前实体转为子表的多行数据
                List<List<String>> rows = nestedRowMapper.toNestedRows(tData);
                // 遍历子表的每一行数据
                for (int i = 0; i < rows.size(); i++) {
                    List<String> rowData = rows.get(i);
                    new StringBuilder().append("              : ")
                            .append(i).append(" ").append(joinBraced(rowData));
                    // 遍历当前行的每一列数据（单元格）
                    for (int j = 0; j < rowData.size(); j++) {
                        String cellText = rowData.get(j);
                        // 创建可写入的文本单元格
                        Label cell = new Label(
                                j, currentRow, cellText, plainStyle);
                        // 将单元格添加到Sheet表
                        rSheet.addCell(cell);

                        // 计算并设置列宽
                        int calcWidth = Math.max(cellText.length(), 8) + 4;
                        // The width rule is the same as in writeSheet: max(text length, 8) + 4,
                        // kept at the largest value seen for the column across every entity's
                        // rows.
                        if (j >= rowCalWidth.size()) rowCalWidth.add(calcWidth);
                        int oldCalW = rowCalWidth.get(j);
                        if (calcWidth > oldCalW) {

                            rowCalWidth.set(j, calcWidth);
                        } else calcWidth = oldCalW;
                        rSheet.setColumnView(j, calcWidth);
                    }
                    // Every data row gets the same fixed height whatever its content, and wrapped
                    // text uses that height.
                    rSheet.setRowView(currentRow, 350);
                    currentRow++;   // 每写完一行，当前行索引+1
                }
            }
            // 步骤6：写入数据到Excel文件
            workBook.write();
            // 步骤7：关闭读取的工作簿
            oldBook.close();
            // The return value is 0 even when every entity mapped to zero rows, leaving only the
            // header in the file.
            return 0;  // 写入子表成功
        } catch (Exception e) {
            e.printStackTrace();
            return -2;  // 写入异常
        } finally {
            // 步骤8：关闭文件流（避免资源泄漏）
            if (workBook != null) {
                try {
                    // Closing the writable workbook finishes the file on disk, and the stream
                    // close then releases the read handle.
                    workBook.close();
                } catch (Exception ignored) {
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

}
