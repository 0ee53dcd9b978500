/*
 * Creates and upgrades the app's SQLite database of costs, profits, their categories, currencies
 * and one row of default settings, and exposes every table and column name as a constant for other
 * code. On first creation onCreate builds all six tables and then seeds currencies, profit
 * categories, cost categories and the settings row in that order, so the settings row's defaults
 * can point at ids the earlier inserts produced. createCurrencyList is the shared source of
 * currencies: onCreate inserts all of it, while onUpgrade inserts only the codes the currency
 * table lacks. The Context kept by the constructor supplies the default category names and main
 * currency; without it the category tables stay empty and a fixed currency id is used.
 */
package com.alririo.profit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alririo.profit.R;
import com.alririo.profit.tool.Logger;
import com.alririo.profit.tool.SqLiteTool;

import java.util.ArrayList;

public class DBHelper extends MultiThreadSQLiteOpenHelper
{
    // название и версия базы данных
    public static final String db_name = "profitDB";
    /**
     * Passed to the superclass with the name; onUpgrade never looks at the old version it
     * receives, so its currency merge runs the same way whichever version an existing database
     * had.
     */
    private static final int db_version = 4;

    //класс для хранения валюты и курса
    public class Currency{
        /**
         * Inner non-static class, so each instance needs an enclosing DBHelper and is built only
         * inside createCurrencyList; the fields are public and mutable, and onUpgrade matches rows
         * on code alone, never on name or rate.
         */
        public String name;     //наименование
        public String code;     //код по ISO
        public double rate;     //курс

        public Currency(String _name, String _code, double _rate) {
            name = _name;
            code = _code;
            rate = _rate;
        }
    }

    // имена таблиц
    public static final String table_cost = "cost";
    public static final String table_profit = "profit";
    public static final String table_cost_category = "cost_category";
    public static final String table_profit_category = "profit_category";
    public static final String table_store = "store";
    public static final String table_currency = "currency";

    // имена полей таблицы расходы
    public static final String cost_id = "id";
    public static final String cost_datetime = "datetime";
    public static final String cost_category = "category";
    public static final String cost_sum = "sum";
    /**
     * The currency columns of both transaction tables are created as integer, unlike the text
     * currency_code column, so they hold a number rather than an ISO code.
     */
    public static final String cost_currency = "currency";
    public static final String cost_comment = "comment";

    // имена полей таблицы доходы
    public static final String profit_id = "id";
    public static final String profit_datetime = "datetime";
    public static final String profit_category = "category";
    public static final String profit_sum = "sum";
    public static final String profit_currency = "currency";
    public static final String profit_comment = "comment";

    // имена полей таблицы категорий расходов
    public static final String cost_category_id = "id";
    public static final String cost_category_name = "name";

    // имена полей таблицы категорий доходов
    public static final String profit_category_id = "id";
    public static final String profit_category_name = "name";

    // имена полей таблицы склад
    public static final String store_id = "id";
    /**
     * All three store columns are integers; fillStore writes one row holding a currency number and
     * category id 1 for both kinds.
     */
    public static final String store_mainCurrency = "main_currency";
    public static final String store_categoryCost = "category_cost";
    public static final String store_categoryProfit = "category_profit";

    // имена полей таблицы валют
    public static final String currency_id = "id";
    public static final String currency_name = "name";
    public static final String currency_code = "code";
    public static final String currency_rate = "rate";

    /**
     * Read only by the fill methods that onCreate runs; it may be null, in which case both
     * category tables get no rows and fillStore falls back to a fixed currency value.
     */
    private Context mContext;       //Контекст приложения
    /**
     * Tag for every debug line and table dump written by this class.
     */
    final String LOG_TAG = "myLog"; //тэг для лога

    /**
     * Hands the fixed name and version to the superclass with null as the third argument, and
     * keeps the context for the seeding done in onCreate.
     */
    public DBHelper(Context context) {
        super(context, db_name, null, db_version);
        mContext = context;
    }

    /**
     * Builds all six tables, each with an autoincrement integer id, and then seeds them.
     * Currencies must be inserted first: the table is new, so ids run 1, 2, 3 and so on in list
     * order, which is what makes fillStore's fallback value 9 land on RUB, the ninth list entry.
     * Seeding the categories before fillStore likewise gives id 1 to the first name each category
     * table receives. Every table is dumped to the log at the end.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.INSTANCE.debug(LOG_TAG, "--- onCreate database ---");
        //расходы
        db.execSQL("create table " + table_cost + " ("
                + cost_id + " integer primary key autoincrement,"
                + cost_datetime + " integer,"
                + cost_category + " integer,"
                + cost_sum + " real,"
                + cost_currency + " integer,"
                + cost_comment + " text" + ");");
        //доходы
        db.execSQL("create table " + table_profit + " ("
                + profit_id + " integer primary key autoincrement,"
                + profit_datetime + " integer,"
                + profit_category + " integer,"
                + profit_sum + " real,"
                + profit_currency + " integer,"
                + profit_comment + " text" + ");");
        //категории расходов
        db.execSQL("create table " + table_cost_category + " ("
                + cost_category_id + " integer primary key autoincrement,"
                + cost_category_name + " text" + ");");
        //категории доходов
        db.execSQL("create table " + table_profit_category + " ("
                + profit_category_id + " integer primary key autoincrement,"
                + profit_category_name + " text" + ");");
        //валюты
        db.execSQL("create table " + table_currency + " ("
                + currency_id + " integer primary key autoincrement,"
                + currency_name + " text,"
                + currency_code + " text,"
                + currency_rate + " real" + ");");
        //склад
        db.execSQL("create table " + table_store + " ("
                + store_id + " integer primary key autoincrement,"
                + store_mainCurrency + " integer,"
                + store_categoryCost + " integer,"
                + store_categoryProfit + " integer" + ");");
        //заполняем таблицы исходными данными

        fillCurrency(db);
        // Profit and cost categories live in separate tables with their own id sequences, so
        // swapping these two calls changes no ids.
        fillProfitCategory(db);
        fillCostCategory(db);
        fillStore(db);

        Logger.INSTANCE.debug(LOG_TAG, "Создана новая БД");
        // The dumps come after all inserts so the log shows the seeded contents; the cost and
        // profit tables are still empty at this point.
        SqLiteTool.tableToLog(db,table_cost,LOG_TAG);
        SqLiteTool.tableToLog(db,table_profit,LOG_TAG);
        SqLiteTool.tableToLog(db,table_cost_category,LOG_TAG);
        SqLiteTool.tableToLog(db,table_profit_category,LOG_TAG);
        SqLiteTool.tableToLog(db,table_store,LOG_TAG);
        SqLiteTool.tableToLog(db,table_currency,LOG_TAG);

    }

    /**
     * Adds to the currency table every code from createCurrencyList that the table lacks; existing
     * rows keep their ids, names and rates, and the other five tables are not touched. Everything
     * runs in one transaction, so an exception before setTransactionSuccessful rolls the inserts
     * back. Example: if the table holds only USD, EUR and RUB, those three entries drop out of the
     * list and every other code is inserted with rate 1.0, taking ids above the highest one
     * already used.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.INSTANCE.debug(LOG_TAG, "Обновление базы данных с версии " + oldVersion +
                " до версии " + newVersion);

        //добавлять все валюты которые существуют в программе а не который существуют в БД
        db.beginTransaction();
        // The try block makes the finally below run for any exception, so the transaction is
        // always ended.
        try {
            //обработка таблицы валют
            Logger.INSTANCE.debug(LOG_TAG, "Таблица валют");
            SqLiteTool.tableToLog(db,table_currency,LOG_TAG);

            // A fresh list on each call, so removing entries from it below changes nothing shared.
            ArrayList<Currency> lstBase = createCurrencyList();

            String[] columns = { currency_code };
            // No selection or order, so every stored row is read, and only its code column.
            Cursor cursor = db.query(table_currency, columns, null, null, null, null, null);
            while(cursor.moveToNext()){

                // The single requested column is index 0 of the cursor.
                String codeCurrency = cursor.getString(0);
                // Linear scan of the list for each stored row, so the work grows with rows times
                // list size.
                for(Currency curBase : lstBase) {
                    // equals is called on the list's code, so a null code read from the table
                    // matches nothing and simply leaves the list unchanged.
                    if(curBase.code.equals(codeCurrency)){
                        // Removing from an ArrayList during a for-each makes the next iteration
                        // step throw ConcurrentModificationException; the break stops the scan
                        // right after the removal. Each code occurs once in the list, so one
                        // removal per row is enough, and a code stored twice finds nothing the
                        // second time.
                        lstBase.remove(curBase);
                        break;
                    }
                }
            }
            // Closed before the inserts begin, once every stored code has been read.
            cursor.close();


            // обновляем недостающие валюты в БД
            for(Currency cur : lstBase){
                // What remains in the list are exactly the missing codes; each is written with the
                // same three columns fillCurrency uses.
                ContentValues cv = new ContentValues();
                cv.put(currency_name, cur.name);
                cv.put(currency_code, cur.code);
                cv.put(currency_rate, cur.rate);
                // insert reports failure by returning -1 rather than throwing, so a row that fails
                // only shows up in this log line and does not stop the transaction from
                // committing.
                long rowID = db.insert(table_currency, null, cv);
                Logger.INSTANCE.debug(LOG_TAG, "currency запись ID = " + rowID);
            }

            Logger.INSTANCE.debug(LOG_TAG, "Таблица валют после изменения");
            SqLiteTool.tableToLog(db,table_currency,LOG_TAG);


            // Marks the transaction for commit; without this call endTransaction rolls back every
            // insert above.
            db.setTransactionSuccessful();
        } finally {
            // Ends the transaction on both the normal and the exception path.
            db.endTransaction();
        }
    }

    //создание массива валют
    private ArrayList<Currency> createCurrencyList() {
        // Builds the master currency list that both onCreate and onUpgrade use, every rate set to
        // 1.0. Its order fixes the ids on a fresh database, so reordering or removing entries
        // changes which currency a given id means there, including the fallback value 9 in
        // fillStore. An entry appended at the end gets the next id on a fresh table and is
        // inserted by onUpgrade into existing databases.
        ArrayList<Currency> lstCurrency = new ArrayList<>();
        // The first 38 entries carry Russian display names; RUB is the ninth, hence id 9 on a
        // fresh table.
        lstCurrency.add(new Currency("Доллар США", "USD", 1.0));
        lstCurrency.add(new Currency("Евро", "EUR", 1.0));
        lstCurrency.add(new Currency("Английский фунт стерлингов", "GBP", 1.0));
        lstCurrency.add(new Currency("Японская Йена", "JPY", 1.0));
        lstCurrency.add(new Currency("Швейцарский франк", "CHF", 1.0));
        lstCurrency.add(new Currency("Канадский доллар", "CAD", 1.0));
        lstCurrency.add(new Currency("Австралийский доллар", "AUD", 1.0));
        lstCurrency.add(new Currency("Новозеландский доллар", "NZD", 1.0));
        lstCurrency.add(new Currency("Российский рубль", "RUB", 1.0));
        lstCurrency.add(new Currency("Украинская гривна", "UAH", 1.0));
        lstCurrency.add(new Currency("Сингапурский доллар", "SGD", 1.0));
        lstCurrency.add(new Currency("Белорусский рубль", "BYR", 1.0));
        lstCurrency.add(new Currency("Молдавский лей", "MDL", 1.0));
        lstCurrency.add(new Currency("Новый румынский лей", "RON", 1.0));
        lstCurrency.add(new Currency("Литовский лит", "LTL", 1.0));
        lstCurrency.add(new Currency("Латвийский лат", "LVL", 1.0));
        lstCurrency.add(new Currency("Эстонская крона", "EEK", 1.0));
        lstCurrency.add(new Currency("Шведская крона", "SEK", 1.0));
        lstCurrency.add(new Currency("Чешская крона", "CZK", 1.0));
        lstCurrency.add(new Currency("Датская крона", "DKK", 1.0));
        lstCurrency.add(new Currency("Норвежская крона", "NOK", 1.0));
        lstCurrency.add(new Currency("Азербайджанский манат", "AZN", 1.0));
        lstCurrency.add(new Currency("Новый туркменский манат", "TMT", 1.0));
        lstCurrency.add(new Currency("Армянский драм", "AMD", 1.0));
        lstCurrency.add(new Currency("Китайский юань", "CNY", 1.0));
        lstCurrency.add(new Currency("Болгарский лев", "BGN", 1.0));
        lstCurrency.add(new Currency("Бразильский реал", "BRL", 1.0));
        lstCurrency.add(new Currency("Корейская вона", "KRW", 1.0));
        lstCurrency.add(new Currency("Злотый", "PLN", 1.0));
        lstCurrency.add(new Currency("СДР (специальные права заимствования)", "XDR", 1.0));
        lstCurrency.add(new Currency("Узбекский сум", "UZS", 1.0));
        lstCurrency.add(new Currency("Казахский Тенге", "KZT", 1.0));
        lstCurrency.add(new Currency("Киргизский Сом", "KGS", 1.0));
        lstCurrency.add(new Currency("Таджикские сомони", "TJS", 1.0));
        lstCurrency.add(new Currency("Рэнд ЮАР", "ZAR", 1.0));
        lstCurrency.add(new Currency("Венгерский форинт", "HUF", 1.0));
        lstCurrency.add(new Currency("Индийская рупия", "INR", 1.0));
        lstCurrency.add(new Currency("Турецкая лира", "TRY", 1.0));


        // From here on every entry passes the same name argument, so only the code tells them
        // apart; onUpgrade compares codes only, so this does not affect the merge.
        lstCurrency.add(new Currency("", "AED", 1.0));
        lstCurrency.add(new Currency("", "AFN", 1.0));
        lstCurrency.add(new Currency("", "ALL", 1.0));
        lstCurrency.add(new Currency("", "ANG", 1.0));
        lstCurrency.add(new Currency("", "AOA", 1.0));
        lstCurrency.add(new Currency("", "ARS", 1.0));
        lstCurrency.add(new Currency("", "AWG", 1.0));

        lstCurrency.add(new Currency("", "BAM", 1.0));
        lstCurrency.add(new Currency("", "BBD", 1.0));
        lstCurrency.add(new Currency("", "BDT", 1.0));
        lstCurrency.add(new Currency("", "BHD", 1.0));
        lstCurrency.add(new Currency("", "BIF", 1.0));
        lstCurrency.add(new Currency("", "BMD", 1.0));
        lstCurrency.add(new Currency("", "BND", 1.0));
        lstCurrency.add(new Currency("", "BOB", 1.0));
        lstCurrency.add(new Currency("", "BSD", 1.0));
        lstCurrency.add(new Currency("", "BTN", 1.0));
        lstCurrency.add(new Currency("", "BWP", 1.0));

        lstCurrency.add(new Currency("", "BZD", 1.0));
        lstCurrency.add(new Currency("", "CDF", 1.0));
        lstCurrency.add(new Currency("", "CLF", 1.0));
        lstCurrency.add(new Currency("", "CLP", 1.0));
        lstCurrency.add(new Currency("", "CNH", 1.0));
        lstCurrency.add(new Currency("", "COP", 1.0));
        lstCurrency.add(new Currency("", "CRC", 1.0));
        lstCurrency.add(new Currency("", "CUP", 1.0));
        lstCurrency.add(new Currency("", "CVE", 1.0));

        lstCurrency.add(new Currency("", "DJF", 1.0));
        lstCurrency.add(new Currency("", "DOP", 1.0));
        lstCurrency.add(new Currency("", "DZD", 1.0));
        lstCurrency.add(new Currency("", "EGP", 1.0));
        lstCurrency.add(new Currency("", "ERN", 1.0));

        lstCurrency.add(new Currency("", "ETB", 1.0));
        lstCurrency.add(new Currency("", "FJD", 1.0));
        lstCurrency.add(new Currency("", "FKP", 1.0));

        lstCurrency.add(new Currency("", "GEL", 1.0));
        lstCurrency.add(new Currency("", "GHS", 1.0));
        lstCurrency.add(new Currency("", "GIP", 1.0));
        lstCurrency.add(new Currency("", "GMD", 1.0));
        lstCurrency.add(new Currency("", "GNF", 1.0));
        lstCurrency.add(new Currency("", "GTQ", 1.0));
        lstCurrency.add(new Currency("", "GYD", 1.0));
        lstCurrency.add(new Currency("", "HKD", 1.0));
        lstCurrency.add(new Currency("", "HNL", 1.0));
        lstCurrency.add(new Currency("", "HRK", 1.0));
        lstCurrency.add(new Currency("", "HTG", 1.0));

        lstCurrency.add(new Currency("", "IDR", 1.0));
        lstCurrency.add(new Currency("", "ILS", 1.0));

        lstCurrency.add(new Currency("", "IQD", 1.0));
        lstCurrency.add(new Currency("", "IRR", 1.0));
        lstCurrency.add(new Currency("", "ISK", 1.0));
        lstCurrency.add(new Currency("", "JMD", 1.0));
        lstCurrency.add(new Currency("", "JOD", 1.0));
        lstCurrency.add(new Currency("", "KES", 1.0));
        lstCurrency.add(new Currency("", "KHR", 1.0));
        lstCurrency.add(new Currency("", "KMF", 1.0));

        lstCurrency.add(new Currency("", "KPW", 1.0));
        lstCurrency.add(new Currency("", "KWD", 1.0));
        lstCurrency.add(new Currency("", "KYD", 1.0));

        lstCurrency.add(new Currency("", "LAK", 1.0));
        lstCurrency.add(new Currency("", "LBP", 1.0));
        lstCurrency.add(new Currency("", "LKR", 1.0));
        lstCurrency.add(new Currency("", "LRD", 1.0));
        lstCurrency.add(new Currency("", "LSL", 1.0));

        lstCurrency.add(new Currency("", "LYD", 1.0));
        lstCurrency.add(new Currency("", "MAD", 1.0));

        lstCurrency.add(new Currency("", "MGA", 1.0));
        lstCurrency.add(new Currency("", "MKD", 1.0));
        lstCurrency.add(new Currency("", "MMK", 1.0));
        lstCurrency.add(new Currency("", "MNT", 1.0));
        lstCurrency.add(new Currency("", "MOP", 1.0));
        lstCurrency.add(new Currency("", "MRO", 1.0));
        lstCurrency.add(new Currency("", "MUR", 1.0));
        lstCurrency.add(new Currency("", "MVR", 1.0));
        lstCurrency.add(new Currency("", "MWK", 1.0));

        lstCurrency.add(new Currency("", "MXN", 1.0));
        lstCurrency.add(new Currency("", "MXV", 1.0));
        lstCurrency.add(new Currency("", "MYR", 1.0));
        lstCurrency.add(new Currency("", "MZN", 1.0));
        lstCurrency.add(new Currency("", "NAD", 1.0));
        lstCurrency.add(new Currency("", "NGN", 1.0));
        lstCurrency.add(new Currency("", "NIO", 1.0));
        lstCurrency.add(new Currency("", "NPR", 1.0));
        lstCurrency.add(new Currency("", "OMR", 1.0));
        lstCurrency.add(new Currency("", "PAB", 1.0));
        lstCurrency.add(new Currency("", "PEN", 1.0));
        lstCurrency.add(new Currency("", "PGK", 1.0));
        lstCurrency.add(new Currency("", "PHP", 1.0));

        lstCurrency.add(new Currency("", "PKR", 1.0));

        lstCurrency.add(new Currency("", "PYG", 1.0));
        lstCurrency.add(new Currency("", "QAR", 1.0));
        lstCurrency.add(new Currency("", "RSD", 1.0));

        lstCurrency.add(new Currency("", "RWF", 1.0));
        lstCurrency.add(new Currency("", "SAR", 1.0));
        lstCurrency.add(new Currency("", "SBD", 1.0));
        lstCurrency.add(new Currency("", "SCR", 1.0));
        lstCurrency.add(new Currency("", "SDG", 1.0));

        lstCurrency.add(new Currency("", "SHP", 1.0));
        lstCurrency.add(new Currency("", "SLL", 1.0));

        lstCurrency.add(new Currency("", "SOS", 1.0));
        lstCurrency.add(new Currency("", "SRD", 1.0));
        lstCurrency.add(new Currency("", "SSP", 1.0));
        lstCurrency.add(new Currency("", "STD", 1.0));
        lstCurrency.add(new Currency("", "SYP", 1.0));
        lstCurrency.add(new Currency("", "SZL", 1.0));
        lstCurrency.add(new Currency("", "THB", 1.0));
        lstCurrency.add(new Currency("", "TND", 1.0));
        lstCurrency.add(new Currency("", "TOP", 1.0));
        lstCurrency.add(new Currency("", "TTD", 1.0));
        lstCurrency.add(new Currency("", "TWD", 1.0));
        lstCurrency.add(new Currency("", "TZS", 1.0));
        lstCurrency.add(new Currency("", "UGX", 1.0));
        lstCurrency.add(new Currency("", "UYU", 1.0));
        lstCurrency.add(new Currency("", "VEF", 1.0));
        lstCurrency.add(new Currency("", "VND", 1.0));
        lstCurrency.add(new Currency("", "VUV", 1.0));
        lstCurrency.add(new Currency("", "WST", 1.0));
        lstCurrency.add(new Currency("", "XAF", 1.0));
        lstCurrency.add(new Currency("", "XAG", 1.0));
        lstCurrency.add(new Currency("", "XAU", 1.0));
        lstCurrency.add(new Currency("", "XBA", 1.0));
        lstCurrency.add(new Currency("", "XBB", 1.0));
        lstCurrency.add(new Currency("", "XBC", 1.0));
        lstCurrency.add(new Currency("", "XBD", 1.0));
        lstCurrency.add(new Currency("", "XCD", 1.0));
        lstCurrency.add(new Currency("", "XFU", 1.0));
        lstCurrency.add(new Currency("", "XOF", 1.0));
        lstCurrency.add(new Currency("", "XPD", 1.0));
        lstCurrency.add(new Currency("", "XPF", 1.0));
        lstCurrency.add(new Currency("", "XPT", 1.0));
        lstCurrency.add(new Currency("", "YER", 1.0));
        lstCurrency.add(new Currency("", "ZMW", 1.0));
        lstCurrency.add(new Currency("", "ZWD", 1.0));
        // Added last, so on a fresh table it gets the highest id; on an upgraded database it is
        // inserted only if its code is missing.
        lstCurrency.add(new Currency("", "BYN", 1.0));

        // The caller owns the returned list; onUpgrade removes items from it.
        return lstCurrency;
    }

    // заполняем таблицу валют
    private void fillCurrency(SQLiteDatabase db) {

        // Inserts every list entry in list order. It is called only from onCreate, where the table
        // has just been created, so ids follow list positions starting at 1.
        ArrayList<Currency> lstCurrency = createCurrencyList();

        // заполняем таблицу валют
        for(Currency cur : lstCurrency){
            ContentValues cv = new ContentValues();
            cv.put(currency_name, cur.name);
            cv.put(currency_code, cur.code);
            cv.put(currency_rate, cur.rate);
            // A failed insert returns -1, which is only logged here.
            long rowID = db.insert(table_currency, null, cv);
            Logger.INSTANCE.debug(LOG_TAG, "currency запись ID = " + rowID);
        }
    }

    // заполняем таблицу категорий расходов
    private void fillCostCategory(SQLiteDatabase db) {
        // Nothing is inserted when mContext is null, leaving the table empty. Otherwise one row is
        // written per string in the resource array, in array order, so the first string gets id 1
        // on a fresh table.
        if (mContext != null) {
            // список категорий расходов по умолчанию - определен в ресурсе R.array.default_cost_category
            String[] categoryArray = mContext.getResources().getStringArray(R.array.default_cost_category);
            // An empty resource array also leaves the table with no rows.
            for (String value : categoryArray) {
                // Добавляем в БД
                ContentValues cv = new ContentValues();
                cv.put(cost_category_name, value);
                long rowID = db.insert(table_cost_category, null, cv);
                Logger.INSTANCE.debug(LOG_TAG, "cost_category запись ID = " + rowID);
            }
        }

    }

    // заполняем таблицу категорий доходов
    private void fillProfitCategory(SQLiteDatabase db) {
        // Same pattern as fillCostCategory: nothing without a Context, otherwise one row per
        // resource string in array order, the first getting id 1.
        if (mContext != null) {
            // список категорий доходов по умолчанию - определен в ресурсе R.array.default_profit_category
            String[] categoryArray = mContext.getResources().getStringArray(R.array.default_profit_category);
            for (String value : categoryArray) {
                // Добавляем в БД
                ContentValues cv = new ContentValues();
                cv.put(profit_category_name, value);
                long rowID = db.insert(table_profit_category, null, cv);
                Logger.INSTANCE.debug(LOG_TAG, "profit_category запись ID = " + rowID);
            }
        }
    }

    //Заполняем таблицу склад
    private void fillStore(SQLiteDatabase db) {
        // Инициализируем настройки приложения по умолчанию
        ContentValues cv = new ContentValues();
        // основная валюта - по умолчанию берется из ресурса R.integer.main_currency_position
        if (mContext == null) {
            // Without a Context the main currency is 9, the id fillCurrency gives RUB as the ninth
            // list entry; with a Context the integer resource is stored unchanged, with no check
            // against the currency table.
            cv.put(store_mainCurrency, 9);  //Если контекст(Активити) не определен, тогда берем валюту RUB
        } else {
            // берем основную валюту из ресурса R.integer.main_currency_position
            cv.put(store_mainCurrency, mContext.getResources().getInteger(R.integer.main_currency_position));
        }

        // Id 1 is the first row each category table receives on a fresh create; with a null
        // Context those tables are empty, so no row has this id.
        Integer categoryDefault = 1;
        cv.put(store_categoryCost, categoryDefault);
        cv.put(store_categoryProfit, categoryDefault);
        // Runs only from onCreate, so the table holds exactly this one row, and onUpgrade never
        // changes it.
        long rowID = db.insert(table_store, null, cv);
        Logger.INSTANCE.debug(LOG_TAG, "store запись ID = " + rowID);

    }
}
