/*
 * Defines the schema of the app's local SQLite database and shares one SQLiteOpenHelper across
 * callers. Callers get the helper from getInstanse and give it back with close; the two keep a
 * static count so the database closes only when the last holder releases it. When the file is new,
 * SQLiteOpenHelper calls onCreate, which runs every CREATE string. When the stored version is
 * below DB_VERSION, it calls onUpgrade, which replays version-gated CREATE and ALTER steps.
 * doClearTable and doClearData delete rows but keep the tables.
 */
package com.evrenor.evrenor.bases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "evrenor" database and holds the CREATE statements for every table, plus helpers
 * that empty those tables.
 */
public class DBSBClass extends SQLiteOpenHelper {
    /**
     * These table names are used by the CREATE strings, the ALTER statements in onUpgrade and the
     * delete helpers. Renaming a constant gives new installs a table with the new name, while an
     * existing database keeps its old table untouched beside it.
     */
    public static final String TABLE_NAME_TARTICLE = "TArticle";
    public static final String TABLE_NAME_TCALENDAR = "TCalendar";
    public static final String TABLE_NAME_TEBOOK = "TEBook";
    public static final String TABLE_NAME_TPAGES = "TPages";
    public static final String TABLE_NAME_TDASHBOARD = "TDashboard";
    public static final String TABLE_NAME_TWORKOUT = "TWorkout";
    public static final String TABLE_NAME_TCALORIES = "TCalories";
    public static final String TABLE_NAME_TWATER = "TWater";
    public static final String TABLE_NAME_TTRAININGDAYS = "TTrainingDays";
    public static final String TABLE_NAME_TMEALPLAN = "TMealPlan";
    public static final String TABLE_NAME_TEATEN = "TEaten";
    public static final String TABLE_NAME_TGOAL = "TGoal";
    public static final String TABLE_NAME_TFOODDIARYMEAL = "TFoodDiaryMeal";
    public static final String TABLE_NAME_TMEALS = "TMeals";
    public static final String TABLE_NAME_TWATERFRAGMENT = "TWaterFragment";
    public static final String TABLE_NAME_TTRACKER = "TTracker";
    public static final String TABLE_NAME_TBREAKDOWNMEALS = "TBreakdownMeals";
    public static final String TABLE_NAME_TFOODTYPE = "TFoodType";
    public static final String TABLE_NAME_TFOODPRODUCTSERVING = "TFoodProductServing";
    public static final String TABLE_NAME_TFOODPRODUCT = "TFoodProduct";
    public static final String TABLE_NAME_TPRODUCT = "TProduct";
    public static final String TABLE_NAME_TFOODMEALPLAN = "TFoodMealPlan";
    public static final String TABLE_NAME_TFOODSEARCH = "TFoodSearch";
    public static final String TABLE_NAME_TMEASUREMENT = "TMeasurement";
    public static final String TABLE_NAME_TMEDIA = "TMedia";
    public static final String TABLE_NAME_TMEASUREMENTRESTRICTION = "TMeasurementRestriction";
    public static final String TABLE_NAME_TRECIPE = "TRecipe";
    public static final String TABLE_NAME_TRECIPEDIRECTION = "TRecipeDirection";
    public static final String TABLE_NAME_TRECIPEINGREDIENT = "TRecipeIngredient";
    public static final String TABLE_NAME_TSPORTCOURSE = "TSportCourse";
    public static final String TABLE_NAME_TSPORTSEARCH = "TSportSearch";
    public static final String TABLE_NAME_TSPORTEXERCISE = "TSportExercise";
    public static final String TABLE_NAME_TSPORTWORKOUTSET = "TSportWorkoutSet";
    public static final String TABLE_NAME_TSPORTWORKOUT = "TSportWorkout";
    public static final String TABLE_NAME_TSPORTGOAL = "TSportGoal";
    public static final String TABLE_NAME_TSPORTEXERCISEHOLDER = "TSportExerciseHolder";
    public static final String TABLE_NAME_TSPORTFOODPRODUCT = "TSportFoodProduct";
    public static final String TABLE_NAME_TSPORTEXERCISEIMAGE = "TSportExerciseImage";
    public static final String TABLE_NAME_TRACKERSTATISTICS = "TTrackerStatistics";
    public static final String TABLE_NAME_TRACKERSTATISTICSDATES = "TTrackerStatisticsDates";
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file: no stored version
     * leads to onCreate, a lower one to onUpgrade(db, stored, 24). Any schema change needs this
     * raised, the CREATE string edited so new installs match, and a matching newVersion block in
     * onUpgrade.
     */
    private static final int DB_VERSION = 24;
    /**
     * The shared helper given out by getInstanse. It is replaced by a new object once the
     * connection count has fallen back to zero.
     */
    private static DBSBClass mInstance = null;
    /**
     * Counts getInstanse calls not yet matched by close. It is read and changed only under the
     * class lock, which getInstanse and close both take.
     */
    private static int mConnectionCount = 0;
    private static SQLiteDatabase mDBInstance = null;
    public int _id;
    public String _title;
    public String _content;
    public String type;
    public String thumbnail;
    public String _image;
    Context mContext;
    /**
     * Every CREATE string uses IF NOT EXISTS, so running it again, as onUpgrade does, leaves an
     * existing table and its columns unchanged. A new column therefore needs both an edit here and
     * an ALTER in onUpgrade. No table here declares a primary key or unique constraint, so
     * inserting the same values twice keeps both rows.
     */
    private String mCreateTableArticle = "create table IF NOT EXISTS " +
            TABLE_NAME_TARTICLE + " (" +
            " id integer," +
            " title text," +
            " content text," +
            " type text," +
            " thumbnail text," +
            " image text," +
            " summary text );";

    /**
     * Only onCreate runs this string and the TArticle one, so onUpgrade relies on these two tables
     * already being in any database it upgrades.
     */
    private String mCreateTableCalendar = "create table IF NOT EXISTS " +
            TABLE_NAME_TCALENDAR + " (" +
            " date text," +
            " is_training integer," +
            " is_measurement integer," +
            " is_food integer );";

    /**
     * onUpgrade runs this and the TPages string in both its first and second blocks. The second
     * run does nothing because of IF NOT EXISTS.
     */
    private String mCreateTableEBook = "create table IF NOT EXISTS " +
            TABLE_NAME_TEBOOK + "(" +
            " id integer," +
            " content text," +
            " title text," +
            " thumbnail text," +
            " pages_count integer );";

    /**
     * Pages point to their e-book only through the ebook_id value. No foreign key is declared, so
     * deleting from either table never touches the other.
     */
    private String mCreateTablePages = "create table IF NOT EXISTS " +
            TABLE_NAME_TPAGES + " (" +
            " ebook_id integer," +
            " id integer," +
            " content text," +
            " page_num integer );";

    /**
     * Existing databases get next_measurement_timestamp through the ALTER in the last onUpgrade
     * block. New installs get it from this string.
     */
    private String mCreateTableDashboard = "create table IF NOT EXISTS " +
            TABLE_NAME_TDASHBOARD + " (" +
            " date text," +
            " custom_activity text," +
            " tracker text," +
            " health_sync_timestamp text," +
            " last_measurement_date text," +
            " next_measurement_timestamp integer );";

    private String mCreateTableWorkout = "create table IF NOT EXISTS " +
            TABLE_NAME_TWORKOUT + " (" +
            " date text," +
            " id integer," +
            " name text," +
            " time integer );";

    private String mCreateTableCalories = "create table IF NOT EXISTS " +
            TABLE_NAME_TCALORIES + " (" +
            " date text," +
            " planned text," +
            " value double," +
            " percent double," +
            " is_fitness integer );";

    private String mCreateTableWater = "create table IF NOT EXISTS " +
            TABLE_NAME_TWATER + " (" +
            " date text," +
            " planned integer," +
            " value integer );";

    private String mCreateTableTrainingDays = "create table IF NOT EXISTS " +
            TABLE_NAME_TTRAININGDAYS + " (" +
            " date text," +
            " day_num integer );";

    private String mCreateTableMealPlan = "create table IF NOT EXISTS " +
            TABLE_NAME_TMEALPLAN + " (" +
            " date text," +
            " type_id integer," +
            " id integer," +
            " name text," +
            " info text," +
            " qty integer," +
            " is_eaten integer," +
            " recipe_id integer," +
            " meal_id integer," +
            " meal_name text," +
            " meal_start text," +
            " meal_end text );";

    /**
     * Rows here and in TGoal refer to a meal only through the fooddiarymeal_id value. Nothing
     * enforces that the id exists in TFoodDiaryMeal.
     */
    private String mCreateTableEaten = "create table IF NOT EXISTS " +
            TABLE_NAME_TEATEN + " (" +
            " fooddiarymeal_id integer," +
            " cals double," +
            " carbs double," +
            " prots double," +
            " fats double );";

    private String mCreateTableGoal = "create table IF NOT EXISTS " +
            TABLE_NAME_TGOAL + " (" +
            " fooddiarymeal_id integer," +
            " max_cals double," +
            " max_carbs double," +
            " max_prots double," +
            " max_fats double );";

    /**
     * The columns typed "string" match none of SQLite's recognised type names, so SQLite gives
     * them NUMERIC affinity rather than TEXT. Text that reads as a number may therefore be stored
     * as a number.
     */
    private String mCreateTableFoodDiaryMeal = "create table IF NOT EXISTS " +
            TABLE_NAME_TFOODDIARYMEAL + " (" +
            " date text," +
            " id integer," +
            " name string," +
            " description string," +
            " start string," +
            " end string," +
            " slug string," +
            " is_drink integer," +
            " small_icon string," +
            " main_icon string );";

    private String mCreateTableMeals = "create table IF NOT EXISTS " +
            TABLE_NAME_TMEALS + " (" +
            " date text );";

    private String mCreateTableWaterFragment = "create table IF NOT EXISTS " +
            TABLE_NAME_TWATERFRAGMENT + " (" +
            " date text," +
            " amount double );";

    private String mCreateTableTracker = "create table IF NOT EXISTS " +
            TABLE_NAME_TTRACKER + " (" +
            " date text," +
            " tracker_id text," +
            " integration_timestamp text," +
            " is_default integer," +
            " integration_link text );";

    private String mCreateTableBreakdownMeals = "create table IF NOT EXISTS " +
            TABLE_NAME_TBREAKDOWNMEALS + " (" +
            " name text," +
            " calories double," +
            " carbohydrates double," +
            " proteins double," +
            " fats double," +
            " suggestion text );";

    private String mCreateTableTFoodType = "create table IF NOT EXISTS " +
            TABLE_NAME_TFOODTYPE + " (" +
            " meal_id integer," +
            " id integer," +
            " date text," +
            " name text," +
            " description text," +
            " is_drink integer," +
            " small_icon text," +
            " medium_icon text," +
            " main_icon text," +
            " is_eaten integer );";

    private String mCreateTableTFoodProductServing = "create table IF NOT EXISTS " +
            TABLE_NAME_TFOODPRODUCTSERVING + " (" +
            " foodproduct_id integer," +
            " metric_amount_loose double," +
            " metric_amount_gain double," +
            " metric_unit text," +
            " number_of_units double," +
            " measurement_description text," +
            " calories double," +
            " carbohydrate double," +
            " protein double," +
            " fat double," +
            " fats double," +
            " saturated_fat double," +
            " polyunsaturated_fat double," +
            " monounsaturated_fat double," +
            " cholesterol double," +
            " sodium double," +
            " potassium double," +
            " fiber double," +
            " sugar double," +
            " vitamin_a double," +
            " vitamin_c double," +
            " calcium double," +
            " iron double," +
            " serving_descr text );";

    private String mCreateTableTFoodProduct = "create table IF NOT EXISTS " +
            TABLE_NAME_TFOODPRODUCT + " (" +
            " meal_id integer," +
            " id integer," +
            " date text," +
            " name text," +
            " description text," +
            " type_id integer," +
            " category_id integer," +
            " recipe_id integer," +
            " is_drink integer," +
            " glycemic_index integer," +
            " image text," +
            " serving_descr text," +
            " is_favorite integer," +
            " is_eaten integer," +
            " eaten_qty double," +
            " eaten_calories double," +
            " eaten_fats double," +
            " eaten_carbs double," +
            " eaten_prots double );";

    /**
     * Existing tables get product_type_id through the ALTER in the newVersion > 20 block.
     */
    private String mCreateTableTProduct = "create table IF NOT EXISTS " +
            TABLE_NAME_TPRODUCT + " (" +
            " meal_id integer," +
            " product_id integer," +
            " product_type_id integer," +
            " amount integer," +
            " recipe_id integer," +
            " product_name text," +
            " calories double," +
            " is_selected integer," +
            " is_eaten integer," +
            " product_info text );";

    /**
     * Same column layout as TFoodDiaryMeal, including the "string" columns with NUMERIC affinity.
     */
    private String mCreateTableFoodMealPlan = "create table IF NOT EXISTS " +
            TABLE_NAME_TFOODMEALPLAN + " (" +
            " date text," +
            " id integer," +
            " name string," +
            " description string," +
            " start string," +
            " end string," +
            " slug string," +
            " is_drink integer," +
            " small_icon string," +
            " main_icon string );";

    private String mCreateTableTFoodSearch = "create table IF NOT EXISTS " +
            TABLE_NAME_TFOODSEARCH + " (" +
            " id integer," +
            " name text," +
            " image text );";

    private String mCreateTableTMeasurement = "create table IF NOT EXISTS " +
            TABLE_NAME_TMEASUREMENT + " (" +
            " id integer," +
            " weight double," +
            " neck double," +
            " bust double," +
            " waist double," +
            " hips double," +
            " biceps double," +
            " date text );";

    private String mCreateTableTMedia = "create table IF NOT EXISTS " +
            TABLE_NAME_TMEDIA + " (" +
            " measurement_id integer," +
            " id integer," +
            " album_id integer," +
            " filename text," +
            " path text," +
            " extension text," +
            " mime_type text," +
            " size integer," +
            " created integer );";

    private String mCreateTableTMeasurementRestriction = "create table IF NOT EXISTS " +
            TABLE_NAME_TMEASUREMENTRESTRICTION + " (" +
            " measurement_id integer," +
            " is_min integer," +
            " neck integer," +
            " bust integer," +
            " waist integer," +
            " hips integer," +
            " biceps integer," +
            " weight integer );";

    private String mCreateTableTRecipe = "create table IF NOT EXISTS " +
            TABLE_NAME_TRECIPE + " (" +
            " id integer," +
            " name text," +
            " serving_info text," +
            " duration_prep_value integer," +
            " duration_cook_value integer," +
            " duration_ready_value integer," +
            " duration_prep_unit text," +
            " duration_cook_unit text," +
            " duration_ready_unit text );";

    private String mCreateTableTRecipeDirection = "create table IF NOT EXISTS " +
            TABLE_NAME_TRECIPEDIRECTION + " (" +
            " recipe_id integer," +
            " recipedirection_index integer," +
            " ingredient text );";

    private String mCreateTableTRecipeIngredient = "create table IF NOT EXISTS " +
            TABLE_NAME_TRECIPEINGREDIENT + " (" +
            " recipe_id integer," +
            " recipeingredient_index integer," +
            " ingredient text );";

    private String mCreateTableTSportCourse = "create table IF NOT EXISTS " +
            TABLE_NAME_TSPORTCOURSE + " (" +
            " id integer," +
            " date text," +
            " name text," +
            " time double," +
            " icon text," +
            " image_path text," +
            " weight integer," +
            " goal double," +
            " burned double );";

    private String mCreateTableTSportSearch = "create table IF NOT EXISTS " +
            TABLE_NAME_TSPORTSEARCH + " (" +
            " id integer," +
            " name text," +
            " date text," +
            " free_day integer );";

    /**
     * Existing tables get sportexerciseholder_date through the ALTER in the newVersion > 19 block.
     */
    private String mCreateTableTSportExercise = "create table IF NOT EXISTS " +
            TABLE_NAME_TSPORTEXERCISE + " (" +
            " sportexerciseholder_id integer," +
            " id integer," +
            " name text," +
            " description text," +
            " workout_type integer," +
            " gender text," +
            " place integer," +
            " weight_lifting integer," +
            " step1 text," +
            " step2 text," +
            " step3 text," +
            " step4 text," +
            " step5 text," +
            " breath1 text," +
            " breath2 text," +
            " breath3 text," +
            " breath4 text," +
            " breath5 text," +
            " activity_type_id integer," +
            " main_icon text," +
            " visual_image text," +
            " video_id text," +
            " male_video_id text," +
            " sportexerciseholder_date text" +
            " )";

    /**
     * Existing tables get sportworkoutset_value through the newVersion > 17 ALTER and the two
     * sportexerciseholder columns through the > 18 ALTERs. If the > 15 block created the table in
     * the same upgrade run, it already has these columns, so those ALTERs throw and are ignored.
     */
    private String mCreateTableTSportWorkoutSet = "create table IF not exists " +
            TABLE_NAME_TSPORTWORKOUTSET + " (" +
            " sportexerciseholder_date text," +
            " sportexerciseholder_type_id integer," +
            " sportexerciseholder_id integer," +
            " num integer," +
            " sportworkoutset_value integer," +
            " value integer," +
            " bm_min integer," +
            " bm_max integer," +
            " sportworkoutset_index integer );";

    /**
     * The two sportexerciseholder columns are also added by ALTER in the newVersion > 18 block,
     * for tables created without them.
     */
    private String mCreateTableTSportWorkout = "create table if not exists " +
            TABLE_NAME_TSPORTWORKOUT + " (" +
            " sportexerciseholder_date text," +
            " sportexerciseholder_type_id integer," +
            " sportexerciseholder_id integer," +
            " sets_completed integer," +
            " sportworkout_time double," +
            " cardio_min integer," +
            " cardio_max integer," +
            " sportworkout_weight integer );";

    /**
     * The newVersion > 18 block first tries to ALTER this table. On a table that already has
     * sportexerciseholder_date, that first ALTER throws, and the rest of that block's try is
     * skipped.
     */
    private String mCreateTableTSportGoal = "create table IF NOT EXISTS " +
            TABLE_NAME_TSPORTGOAL + " (" +
            " sportexerciseholder_date text," +
            " sportexerciseholder_type_id integer," +
            " sportexerciseholder_id integer," +
            " sets_num integer," +
            " repeat_min integer," +
            " repeat_max integer," +
            " cardio_min integer," +
            " cardio_max integer," +
            " cals double );";

    private String mCreateTableTSportExerciseHolder = "create table if not exists " +
            TABLE_NAME_TSPORTEXERCISEHOLDER + " (" +
            " sportexercise_date text," +
            " sportexercise_type_id integer," +
            " exercise_day_id integer," +
            " exercise_id integer," +
            " exercise_recommended_id integer," +
            " burned double );";

    private String mCreateTableTSportFoodProduct = "create table IF NOT EXISTS " +
            TABLE_NAME_TSPORTFOODPRODUCT + " (" +
            " id integer," +
            " date text," +
            " name text," +
            " description text," +
            " is_drink integer," +
            " fat integer," +
            " carbohydrate integer," +
            " protein integer," +
            " calories integer," +
            " image text," +
            " is_favorite integer," +
            " is_eaten integer," +
            " eaten_qty double," +
            " eaten_calories double," +
            " eaten_fats double," +
            " eaten_carbs double," +
            " eaten_prots double );";

    /**
     * onUpgrade runs this string in three blocks (> 18, > 19 and > 20). The later runs create the
     * table even when the > 18 try stopped before reaching it.
     */
    private String mCreateTableTSportExerciseImage = "create table IF NOT EXISTS " +
            TABLE_NAME_TSPORTEXERCISEIMAGE + "(" +
            " sportexerciseholder_date text," +
            " sportexerciseholder_type_id integer," +
            " sportexercise_id integer," +
            " sportexerciseimage_index integer," +
            " thumb text," +
            " url text );";

    /**
     * This table and TTrackerStatisticsDates first appear in the newVersion > 20 block of
     * onUpgrade.
     */
    private String mCreateTableTTrackerStatistics = "create table IF NOT EXISTS " +
            TABLE_NAME_TRACKERSTATISTICS + "(" +
            " goal1 double," +
            " goal2 double," +
            " total1 double," +
            " total2 double );";

    /**
     * Existing tables get the type column through the ALTER in the newVersion > 22 block.
     */
    private String mCreateTableTTrackerStatisticsDates = "create table IF NOT EXISTS " +
            TABLE_NAME_TRACKERSTATISTICSDATES + "(" +
            " date text," +
            " type text," +
            " day_name text," +
            " value1 double," +
            " value2 double );";

    /**
     * The database file is named "evrenor", and a null factory selects the default cursor factory.
     * Building the helper does not open the file. onCreate or onUpgrade runs on the first
     * getReadableDatabase or getWritableDatabase call. Objects built directly here, rather than
     * through getInstanse, still decrement the shared count in close.
     */
    public DBSBClass(Context context) {
        super(context, "evrenor", null, DB_VERSION);
        mContext = context;
    }

    /**
     * Hands out the shared helper and counts one more holder. For example, two calls raise the
     * count from 0 to 2 and return the same object. Each holder must call close exactly once,
     * otherwise the count drifts and the database is closed too early or never.
     */
    public static synchronized DBSBClass getInstanse(Context context) {

        // A count of zero means close has already shut the previous helper, so a new one is built
        // instead of returning the closed object.
        if (mInstance == null || mConnectionCount == 0) {
            mInstance = new DBSBClass(context);
        }
        mConnectionCount++;
        return mInstance;
    }

    /**
     * Passing a null where-clause makes SQLiteDatabase.delete remove every row. The int it returns
     * is widened to long. A missing table makes delete throw SQLiteException.
     */
    public static long doClearTable(SQLiteDatabase db, String tableName) {
        return db.delete(tableName, null, null);
    }

    /**
     * whereArgs fill the ? placeholders in order. For example, "id = ?" with {"5"} deletes only
     * the rows whose id is 5. A null whereClause here behaves like the two-argument overload.
     */
    public static long doClearTable(SQLiteDatabase db, String tableName, String whereClause, String[] whereArgs) {
        return db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * Empties each of the tables named above, one delete statement at a time, and keeps their
     * schema. No transaction is opened here. If one delete throws, the tables before it stay empty
     * and the later ones keep their rows, so a caller wanting all-or-nothing must wrap this call
     * in its own transaction.
     */
    public static void doClearData(SQLiteDatabase db) {
        DBSBClass.doClearTable(db, TABLE_NAME_TARTICLE);
        DBSBClass.doClearTable(db, TABLE_NAME_TCALENDAR);
        DBSBClass.doClearTable(db, TABLE_NAME_TEBOOK);
        DBSBClass.doClearTable(db, TABLE_NAME_TPAGES);
        DBSBClass.doClearTable(db, TABLE_NAME_TDASHBOARD);
        DBSBClass.doClearTable(db, TABLE_NAME_TWORKOUT);
        DBSBClass.doClearTable(db, TABLE_NAME_TCALORIES);
        DBSBClass.doClearTable(db, TABLE_NAME_TWATER);
        DBSBClass.doClearTable(db, TABLE_NAME_TTRAININGDAYS);
        DBSBClass.doClearTable(db, TABLE_NAME_TMEALPLAN);
        DBSBClass.doClearTable(db, TABLE_NAME_TEATEN);
        DBSBClass.doClearTable(db, TABLE_NAME_TGOAL);
        DBSBClass.doClearTable(db, TABLE_NAME_TFOODDIARYMEAL);
        DBSBClass.doClearTable(db, TABLE_NAME_TMEALS);
        DBSBClass.doClearTable(db, TABLE_NAME_TWATERFRAGMENT);
        DBSBClass.doClearTable(db, TABLE_NAME_TTRACKER);
        DBSBClass.doClearTable(db, TABLE_NAME_TBREAKDOWNMEALS);
        DBSBClass.doClearTable(db, TABLE_NAME_TFOODTYPE);
        DBSBClass.doClearTable(db, TABLE_NAME_TFOODPRODUCTSERVING);
        DBSBClass.doClearTable(db, TABLE_NAME_TFOODPRODUCT);
        DBSBClass.doClearTable(db, TABLE_NAME_TFOODMEALPLAN);
        DBSBClass.doClearTable(db, TABLE_NAME_TPRODUCT);
        DBSBClass.doClearTable(db, TABLE_NAME_TFOODSEARCH);
        DBSBClass.doClearTable(db, TABLE_NAME_TMEASUREMENT);
        DBSBClass.doClearTable(db, TABLE_NAME_TMEDIA);
        DBSBClass.doClearTable(db, TABLE_NAME_TMEASUREMENTRESTRICTION);
        DBSBClass.doClearTable(db, TABLE_NAME_TRECIPE);
        DBSBClass.doClearTable(db, TABLE_NAME_TRECIPEDIRECTION);
        DBSBClass.doClearTable(db, TABLE_NAME_TRECIPEINGREDIENT);

        // The sport and tracker statistics tables follow the same pattern. Every table created in
        // onCreate also appears in this list.
        DBSBClass.doClearTable(db, TABLE_NAME_TSPORTCOURSE);
        DBSBClass.doClearTable(db, TABLE_NAME_TSPORTSEARCH);
        DBSBClass.doClearTable(db, TABLE_NAME_TSPORTEXERCISE);
        DBSBClass.doClearTable(db, TABLE_NAME_TSPORTWORKOUTSET);
        DBSBClass.doClearTable(db, TABLE_NAME_TSPORTWORKOUT);
        DBSBClass.doClearTable(db, TABLE_NAME_TSPORTGOAL);
        DBSBClass.doClearTable(db, TABLE_NAME_TSPORTEXERCISEHOLDER);
        DBSBClass.doClearTable(db, TABLE_NAME_TSPORTFOODPRODUCT);
        DBSBClass.doClearTable(db, TABLE_NAME_TSPORTEXERCISEIMAGE);
        DBSBClass.doClearTable(db, TABLE_NAME_TRACKERSTATISTICS);
        DBSBClass.doClearTable(db, TABLE_NAME_TRACKERSTATISTICSDATES);
    }

    /**
     * Releases one holder's claim. For example, with a count of 2, the first close leaves 1 and
     * the database stays open; the second brings it to 0 and calls super.close, which shuts the
     * open SQLiteDatabase.
     */
    @Override
    public synchronized void close() {
        // The class lock is the lock getInstanse holds. Without it, a close racing a getInstanse
        // could let a caller receive a helper that is being closed.
        synchronized (DBSBClass.class) {
            mConnectionCount--;
            // The database closes only when the count reaches exactly zero. A count pushed below
            // zero by extra close calls never reaches this call until enough getInstanse calls
            // bring it back.
            if (mConnectionCount == 0)
                super.close();
        }
    }

    /**
     * SQLiteOpenHelper calls this only for a file with no stored version, inside its own
     * transaction. If any statement throws, all of the CREATEs roll back and no version is
     * recorded, so the next open tries again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(mCreateTableArticle);
        db.execSQL(mCreateTableCalendar);
        db.execSQL(mCreateTableEBook);
        db.execSQL(mCreateTablePages);
        db.execSQL(mCreateTableDashboard);
        db.execSQL(mCreateTableWorkout);
        db.execSQL(mCreateTableCalories);
        db.execSQL(mCreateTableTrainingDays);
        db.execSQL(mCreateTableWater);
        db.execSQL(mCreateTableMealPlan);
        db.execSQL(mCreateTableFoodDiaryMeal);
        db.execSQL(mCreateTableEaten);
        db.execSQL(mCreateTableGoal);
        db.execSQL(mCreateTableMeals);
        db.execSQL(mCreateTableWaterFragment);
        db.execSQL(mCreateTableTracker);
        db.execSQL(mCreateTableBreakdownMeals);
        db.execSQL(mCreateTableTFoodType);
        db.execSQL(mCreateTableTFoodProductServing);
        db.execSQL(mCreateTableTFoodProduct);
        db.execSQL(mCreateTableFoodMealPlan);
        db.execSQL(mCreateTableTProduct);
        db.execSQL(mCreateTableTFoodSearch);
        db.execSQL(mCreateTableTMeasurement);
        db.execSQL(mCreateTableTMedia);
        db.execSQL(mCreateTableTMeasurementRestriction);
        db.execSQL(mCreateTableTRecipe);
        db.execSQL(mCreateTableTRecipeDirection);
        db.execSQL(mCreateTableTRecipeIngredient);

        // Creates the sport tables, followed by the two tracker statistics tables.
        db.execSQL(mCreateTableTSportCourse);
        db.execSQL(mCreateTableTSportSearch);
        db.execSQL(mCreateTableTSportExercise);
        db.execSQL(mCreateTableTSportWorkoutSet);
        db.execSQL(mCreateTableTSportWorkout);
        db.execSQL(mCreateTableTSportGoal);
        db.execSQL(mCreateTableTSportExerciseHolder);
        db.execSQL(mCreateTableTSportFoodProduct);
        db.execSQL(mCreateTableTSportExerciseImage);
        db.execSQL(mCreateTableTTrackerStatistics);
        db.execSQL(mCreateTableTTrackerStatisticsDates);
    }

    /**
     * Every test below compares newVersion, not oldVersion, so with DB_VERSION 24 each block runs
     * on every upgrade. For example, onUpgrade(db, 20, 24) runs all blocks from > 1 to > 23. This
     * works because CREATE strings skip existing tables and failed ALTERs are caught.
     * SQLiteOpenHelper runs this method inside its own transaction, so the inner begin/end pairs
     * nest within it and commit with it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This block creates the e-book tables and adds summary to TArticle.
        if (newVersion > 1) {
            db.execSQL(mCreateTableEBook);
            db.execSQL(mCreateTablePages);
            // Each ALTER is wrapped this way: an inner try swallows the failure, and
            // setTransactionSuccessful is then called either way. The nested transaction therefore
            // never marks the helper's outer transaction as failed.
            db.beginTransaction();
            try {
                try {
                    // SQLite rejects ADD COLUMN when the column already exists. The catch ignores
                    // that, so repeated upgrades leave TArticle as it is.
                    db.execSQL("alter table " + TABLE_NAME_TARTICLE + " add column " + " summary " + " text" + ";");
                } catch (Exception e) {

                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // Running the e-book and pages strings again here does nothing once the first block has
        // created them.
        if (newVersion > 2) {
            db.execSQL(mCreateTableEBook);
            db.execSQL(mCreateTablePages);
            db.execSQL(mCreateTableDashboard);
            db.execSQL(mCreateTableWorkout);
            db.execSQL(mCreateTableCalories);
            db.execSQL(mCreateTableTrainingDays);
            db.execSQL(mCreateTableWater);
            db.execSQL(mCreateTableMealPlan);
        }
        if (newVersion > 3) {
            db.execSQL(mCreateTableFoodDiaryMeal);
            db.execSQL(mCreateTableEaten);
            db.execSQL(mCreateTableGoal);
            db.execSQL(mCreateTableMeals);
        }
        if (newVersion > 4)
            db.execSQL(mCreateTableWaterFragment);
        if (newVersion > 5)
            db.execSQL(mCreateTableTracker);
        if (newVersion > 6)
            db.execSQL(mCreateTableBreakdownMeals);
        if (newVersion > 7)
            db.execSQL(mCreateTableTFoodType);
        // Same wrapped-statement pattern as the first block, followed by the food product and
        // serving tables.
        if (newVersion > 8) {
            db.beginTransaction();
            try {
                try {
                    db.execSQL("alter table " + TABLE_NAME_TFOODTYPE + " modify " + "date" + " text" + ";");
                } catch (Exception e) {

                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.execSQL(mCreateTableTFoodProductServing);
            db.execSQL(mCreateTableTFoodProduct);
        }
        // From here on, most blocks only add tables, through CREATE strings that already contain
        // every current column.
        if (newVersion > 9) {
            db.execSQL(mCreateTableFoodMealPlan);
            db.execSQL(mCreateTableTProduct);
        }
        if (newVersion > 10) {
            db.execSQL(mCreateTableTFoodSearch);
        }
        if (newVersion > 11) {
            db.execSQL(mCreateTableTMeasurement);
            db.execSQL(mCreateTableTMedia);
            db.execSQL(mCreateTableTMeasurementRestriction);
        }
        if (newVersion > 12) {
            db.execSQL(mCreateTableTRecipe);
            db.execSQL(mCreateTableTRecipeDirection);
            db.execSQL(mCreateTableTRecipeIngredient);
        }
        if (newVersion > 13) {
            db.execSQL(mCreateTableTSportCourse);
        }
        if (newVersion > 14) {
            db.execSQL(mCreateTableTSportSearch);
        }
        // The CREATE strings for these sport tables already contain the sportexerciseholder
        // columns that later blocks try to add with ALTER.
        if (newVersion > 15) {
            db.execSQL(mCreateTableTSportExercise);
            db.execSQL(mCreateTableTSportWorkoutSet);
            db.execSQL(mCreateTableTSportWorkout);
            db.execSQL(mCreateTableTSportGoal);
            db.execSQL(mCreateTableTSportExerciseHolder);
        }
        if (newVersion > 16) {
            db.execSQL(mCreateTableTSportFoodProduct);
        }
        // Adds sportworkoutset_value to a TSportWorkoutSet table that lacks it. If the table
        // already has the column, the error is caught.
        if (newVersion > 17) {
            db.beginTransaction();
            try {
                try {
                    db.execSQL("alter table " +
                            TABLE_NAME_TSPORTWORKOUTSET +
                            " add column " + "sportworkoutset_value" + " integer;");
                } catch (Exception e) {
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // All six ALTERs and the image-table CREATE share one try. The first ALTER that throws,
        // for example on a column the > 15 block already created, skips every statement after it.
        // Later blocks run the image CREATE again to cover this.
        if (newVersion > 18) {
            db.beginTransaction();
            try {
                try {
                    db.execSQL("alter table " +
                            TABLE_NAME_TSPORTGOAL +
                            " add column " + "sportexerciseholder_date" + " text;");
                    db.execSQL("alter table " +
                            TABLE_NAME_TSPORTGOAL +
                            " add column " + "sportexerciseholder_type_id" + " integer;");
                    db.execSQL("alter table " +
                            TABLE_NAME_TSPORTWORKOUTSET +
                            " add column " + "sportexerciseholder_date" + " text;");
                    db.execSQL("alter table " +
                            TABLE_NAME_TSPORTWORKOUTSET +
                            " add column " + "sportexerciseholder_type_id" + " integer;");
                    db.execSQL("alter table " +
                            TABLE_NAME_TSPORTWORKOUT +
                            " add column " + "sportexerciseholder_date" + " text;");
                    db.execSQL("alter table " +
                            TABLE_NAME_TSPORTWORKOUT +
                            " add column " + "sportexerciseholder_type_id" + " integer;");
                    db.execSQL(mCreateTableTSportExerciseImage);
                } catch (Exception e) {
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // This block adds the holder date to TSportExercise and then makes sure the image table
        // exists, outside the try.
        if (newVersion > 19) {
            db.beginTransaction();
            try {
                try {
                    db.execSQL("alter table " +
                            TABLE_NAME_TSPORTEXERCISE +
                            " add column " + "sportexerciseholder_date" + " text;");
                } catch (Exception e) {
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Runs outside the try, so the image table is created even when the ALTER above
            // failed.
            db.execSQL(mCreateTableTSportExerciseImage);
        }
        // Adds product_type_id to TProduct, then creates the image table again and the two tracker
        // statistics tables.
        if (newVersion > 20) {
            db.beginTransaction();
            try {
                try {
                    db.execSQL("alter table " +
                            TABLE_NAME_TPRODUCT +
                            " add column " + "product_type_id" + " integer;");
                } catch (Exception e) {
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.execSQL(mCreateTableTSportExerciseImage);
            db.execSQL(mCreateTableTTrackerStatistics);
            db.execSQL(mCreateTableTTrackerStatisticsDates);
        }
        // Adds the type column to TTrackerStatisticsDates. The error when the column already
        // exists is caught.
        if (newVersion > 22) {
            db.beginTransaction();
            try {
                try {
                    db.execSQL("alter table " + TABLE_NAME_TRACKERSTATISTICSDATES + " add column " + "type" + " text" + ";");
                } catch (Exception e) {

                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // This block matches DB_VERSION 24. Raising the version needs a new newVersion > 24 block
        // after it, since each block must cope with being run again on every later upgrade.
        if (newVersion > 23) {
            db.beginTransaction();
            try {
                try {
                    // Existing TDashboard tables gain next_measurement_timestamp here. Tables
                    // created from the current CREATE string already have it, so the ALTER throws
                    // and is ignored.
                    db.execSQL("alter table " +
                            TABLE_NAME_TDASHBOARD +
                            " add column " + "next_measurement_timestamp" + " integer;");
                } catch (Exception e) {
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
