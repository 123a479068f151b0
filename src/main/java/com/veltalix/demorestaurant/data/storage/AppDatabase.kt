/*
 * Defines the app's single Room database file: which entity tables and view it holds, which
 * converters it uses, and how an older file on the device is brought up to schema version 30.
 * Callers go through getInstance, which locks on the companion object and hands off to
 * buildDatabase. That builder registers the Migration objects declared in the companion, so Room
 * can step an existing file forward one version at a time when it opens it. Each Migration is a
 * fixed list of SQL statements run in order, and the DAO properties at the end give access to the
 * tables once the database is open.
 */
package com.veltalix.demorestaurant.data.storage

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.CarModel
import com.veltalix.demorestaurant.data.model.Country
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Passenger
import com.veltalix.demorestaurant.data.model.PaymentType
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.Additive
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.CartItemPromoInfo
import com.veltalix.demorestaurant.data.model.shop.News
import com.veltalix.demorestaurant.data.model.shop.OrderTimeInterval
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.ProductPhoto
import com.veltalix.demorestaurant.data.model.shop.ProductRemainders
import com.veltalix.demorestaurant.data.model.shop.ProductType
import com.veltalix.demorestaurant.data.model.shop.Promo
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.Section
import com.veltalix.demorestaurant.data.model.shop.Specialization
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddressPolygon
import com.veltalix.demorestaurant.data.model.shop.filter.ProductProperty
import com.veltalix.demorestaurant.data.model.shop.filter.Property
import com.veltalix.demorestaurant.data.model.shop.filter.PropertyType
import com.veltalix.demorestaurant.data.model.tariff.BonusData
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.model.tariff.TariffGroup
import com.veltalix.demorestaurant.data.model.tariff.TariffOption
import com.veltalix.demorestaurant.data.model.tenant.AppConfig
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.data.model.tenant.CityContact
import com.veltalix.demorestaurant.data.model.tenant.Referral
import com.veltalix.demorestaurant.data.model.tenant.config.ScreenBlock
import com.veltalix.demorestaurant.data.model.tenant.config.ScreenCity
import com.veltalix.demorestaurant.data.model.tenant.config.ScreenConfig
import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.model.trip.TripPoint
import com.veltalix.demorestaurant.data.storage.dao.OrderDao
import com.veltalix.demorestaurant.data.storage.dao.ProfileDao
import com.veltalix.demorestaurant.data.storage.dao.ShopDao
import com.veltalix.demorestaurant.data.storage.dao.TenantDao
import com.veltalix.demorestaurant.data.storage.dao.TripDao

/**
 * Room creates one table per listed entity class and one view for AppConfig. It compares version
 * with the version stored in the file when it opens, and a stored version below 30 starts the
 * upgrade path. Any change to the entity fields here needs both a higher version and SQL that
 * produces exactly the schema Room expects, or opening fails Room's schema check.
 */
@Database(
    entities = [Profile::class, City::class, Tariff::class, TariffGroup::class, TariffOption::class,
        PaymentType::class, Order::class, Address::class, Referral::class,
        Trip::class, TripPoint::class, Specialization::class, Provider::class, Section::class, Product::class, CartItem::class,
        Additive::class, ProductType::class, ProductPhoto::class, ScreenConfig::class, ScreenBlock::class, ScreenCity::class,
        News::class, ProviderAddress::class, Promo::class, BonusData::class, OrderTimeInterval::class,
        CartItemPromoInfo::class, ProviderAddressPolygon::class, ProductRemainders::class, PropertyType::class, Property::class, ProductProperty::class,
        CityContact::class, Country::class, Passenger::class, CarModel::class],
    views = [AppConfig::class],
    version = 30
)
/**
 * DatabaseConverters supplies conversions for field types that SQLite cannot store directly, and
 * Room applies them across every entity and DAO of this database.
 */
@TypeConverters(DatabaseConverters::class)
abstract class AppDatabase : RoomDatabase() {
    /**
     * The companion holds the builder, the file name and all migrations, so they exist once per
     * process and are shared by every getInstance call.
     */
    companion object {

        /**
         * Room uses this file name under the app's private databases directory; a different name
         * would open a different, empty file instead of migrating this one.
         */
        private const val DATABASE_NAME = "client.db"

        /**
         * Returns a database object for the whole app; the caller gets whatever buildDatabase
         * builds during this call.
         */
        fun getInstance(context: Context): AppDatabase {
            // Locks on the companion object, so two threads calling at once build one after the
            // other rather than at the same time.
            synchronized(this) {
                return buildDatabase(context)
            }
        }

        /**
         * Adds the trip tables: trip, trip_point and trip_segment. Each point and segment row
         * stores its trip's trip_id in the trip column, and ON DELETE CASCADE deletes those rows
         * along with their trip.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            // Room calls migrate during the upgrade inside the open helper's transaction, so an
            // exception from any execSQL in a step rolls back that whole step.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'trip' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'trip_id' TEXT NOT NULL, 'trip_number' TEXT NOT NULL, 'departure_time' INTEGER NOT NULL, 'total_count_of_seats' INTEGER NOT NULL, 'status_id' TEXT NOT NULL, 'car_id' TEXT, 'car_name' TEXT NOT NULL, 'car_gos_number' TEXT NOT NULL, 'car_color' TEXT NOT NULL, 'car_photo' TEXT NOT NULL, 'comment' TEXT NOT NULL, 'currency' TEXT NOT NULL, 'occupied_seats' INTEGER NOT NULL)")
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'trip_point' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'point_id' TEXT NOT NULL, 'trip' TEXT NOT NULL, 'position_id' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'city' TEXT NOT NULL, 'city_id' TEXT NOT NULL, 'street' TEXT NOT NULL, 'house' TEXT NOT NULL, 'housing' TEXT NOT NULL, 'porch' TEXT NOT NULL, 'apt' TEXT NOT NULL, 'lat' TEXT NOT NULL, 'lon' TEXT NOT NULL, 'comment' TEXT NOT NULL, 'arrival' INTEGER NOT NULL, 'departure' INTEGER NOT NULL, FOREIGN KEY('trip') REFERENCES 'trip'('trip_id') ON UPDATE NO ACTION ON DELETE CASCADE )")
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'trip_segment' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'trip' TEXT NOT NULL, 'segment_id' TEXT NOT NULL, 'point_start' TEXT, 'point_end' TEXT, 'segment_cost' REAL NOT NULL, 'busy_seats' TEXT NOT NULL, 'label_start' TEXT NOT NULL, 'label_end' TEXT NOT NULL, FOREIGN KEY('trip') REFERENCES 'trip'('trip_id') ON UPDATE NO ACTION ON DELETE CASCADE )")
                // SQLite requires the parent column of a foreign key to be a primary key or to be
                // covered by a unique index, and this index gives trip_id that status for the
                // references from trip_point and trip_segment. It also rejects two trip rows with
                // the same trip_id, and without IF NOT EXISTS the statement throws if the index
                // already exists.
                database.execSQL("CREATE UNIQUE INDEX 'index_trip_trip_id' ON 'trip' ('trip_id')")
            }
        }

        /**
         * This is a nullable column with no default, so every tariff row present before the
         * upgrade gets NULL here.
         */
        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE 'tariff' ADD COLUMN 'client_can_offer_price' INTEGER"
                )
            }
        }

        /**
         * This creates a new table only and copies no data into it, so tariff groups start empty
         * until the app writes them.
         */
        private val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'tariff_group' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'group_id' TEXT NOT NULL, 'name' TEXT NOT NULL, 'logo' TEXT NOT NULL, 'description' TEXT NOT NULL, 'parent_id' TEXT NOT NULL, 'child_group' TEXT NOT NULL)"
                )
            }
        }

        /**
         * SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given, and
         * existing tariffs get 0 here.
         */
        private val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE 'tariff' ADD COLUMN 'require_prepayment' INTEGER NOT NULL DEFAULT 0"
                )
            }
        }

        /**
         * Two columns are added in one step: is_selected defaults to 0 for old rows, while
         * summary_cost_no_discount is nullable and starts as NULL.
         */
        private val MIGRATION_5_6: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE 'tariff' ADD COLUMN 'is_selected' INTEGER NOT NULL DEFAULT 0"
                )
                database.execSQL(
                    "ALTER TABLE 'tariff' ADD COLUMN 'summary_cost_no_discount' TEXT"
                )
            }
        }

        /**
         * Creates the referral_code table empty; its rows keep city_id as plain text with no
         * foreign key to city.
         */
        private val MIGRATION_6_7: Migration = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'referral_code' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'city_id' TEXT NOT NULL, 'referral_id' TEXT NOT NULL, 'content' TEXT NOT NULL, 'title' TEXT NOT NULL, 'text' TEXT NOT NULL, 'code' TEXT NOT NULL, 'is_active' INTEGER NOT NULL)"
                )
            }
        }
        /**
         * Existing tariffs start with is_fix set to 0.
         */
        private val MIGRATION_7_8: Migration = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE 'tariff' ADD COLUMN 'is_fix' INTEGER NOT NULL DEFAULT 0"
                )
            }
        }
        /**
         * Replaces the tariff table instead of altering it, so every tariff row stored before the
         * upgrade is lost and the table starts empty. The new definition folds in the columns
         * added by the earlier migrations. It also makes client_can_offer_price NOT NULL, where
         * MIGRATION_2_3 had added that column as nullable.
         */
        private val MIGRATION_8_9: Migration = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "DROP TABLE tariff"
                )
                // The column list must match the Tariff entity exactly, because Room checks the
                // resulting table against the entity after migrating and refuses to open the
                // database on any difference.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'tariff' ('tariff_id' TEXT NOT NULL, 'name' TEXT NOT NULL, 'icon' TEXT NOT NULL, 'icon_mini' TEXT NOT NULL, 'type' TEXT NOT NULL, 'description' TEXT NOT NULL, 'city_id' TEXT NOT NULL, 'is_bonus' INTEGER NOT NULL, 'client_types' TEXT NOT NULL, 'client_companies' TEXT NOT NULL, 'client_can_offer_price' INTEGER NOT NULL, 'car_class_id' INTEGER NOT NULL, 'tariff_group_id' TEXT NOT NULL, 'position_id' TEXT NOT NULL, 'min_pre_order_time' REAL NOT NULL, 'provider_id' TEXT NOT NULL, 'predv_price' TEXT, 'summary_cost_no_discount' TEXT, 'is_fix' INTEGER NOT NULL, 'for_shop' INTEGER NOT NULL, 'delivery_calculation_type' TEXT NOT NULL, 'require_prepayment' INTEGER NOT NULL, 'unit_price' REAL NOT NULL, 'unit_title' TEXT NOT NULL, 'unit_name' TEXT NOT NULL, 'sort' INTEGER NOT NULL, 'is_selected' INTEGER NOT NULL, 'id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)"
                )

            }
        }

        /**
         * This is the largest step. It adds the screen configuration tables and shop_news, marks
         * shop rows with is_fake, and rebuilds address and shop_provider_address from scratch.
         */
        private val MIGRATION_9_10: Migration = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'app_config' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'type_screen' TEXT NOT NULL)"
                )
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'app_config_block' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'config_id' INTEGER NOT NULL, 'type' TEXT, 'view' TEXT, 'sort' INTEGER NOT NULL)"
                )
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'app_config_city' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'config_id' INTEGER NOT NULL, 'city_id' TEXT NOT NULL, 'tariff_id' TEXT, 'tariff_name' TEXT NOT NULL, 'provider_id' TEXT, 'sort' INTEGER NOT NULL)"
                )
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'shop_news' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'news_id' TEXT NOT NULL, 'date' TEXT NOT NULL, 'title' TEXT NOT NULL, 'text' TEXT NOT NULL, 'logo' TEXT NOT NULL, 'is_fake' INTEGER NOT NULL, 'sort' INTEGER NOT NULL)"
                )
                // Through these three columns, specializations, products and sections stored
                // before the upgrade all get is_fake set to 0.
                database.execSQL(
                    "ALTER TABLE 'shop_specialization' ADD COLUMN 'is_fake' INTEGER NOT NULL DEFAULT 0"
                )
                database.execSQL(
                        "ALTER TABLE 'product' ADD COLUMN 'is_fake' INTEGER NOT NULL DEFAULT 0"
                )
                database.execSQL(
                        "ALTER TABLE 'shop_section' ADD COLUMN 'is_fake' INTEGER NOT NULL DEFAULT 0"
                )
                // Sections migrated from version 9 get an empty logo string rather than NULL,
                // since the column is NOT NULL.
                database.execSQL(
                        "ALTER TABLE 'shop_section' ADD COLUMN 'logo' TEXT NOT NULL DEFAULT ''"
                )
                // DROP followed by CREATE discards every saved address. SQLite's ALTER TABLE
                // cannot reshape columns in place, so the new layout is written as a whole.
                database.execSQL(
                        "DROP TABLE address"
                )
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS 'address' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'position' INTEGER NOT NULL, 'order_id' INTEGER NOT NULL, 'use_type' TEXT NOT NULL, 'type' TEXT NOT NULL, 'hash' TEXT NOT NULL, 'apt' TEXT NOT NULL, 'gps_address' INTEGER NOT NULL, 'empty_address' INTEGER NOT NULL, 'intercom' INTEGER NOT NULL, 'floor' TEXT NOT NULL, 'responsible_phone' TEXT NOT NULL, 'refinement' TEXT NOT NULL, 'label' TEXT NOT NULL, 'city' TEXT NOT NULL, 'street' TEXT NOT NULL, 'house' TEXT NOT NULL, 'housing' TEXT NOT NULL, 'porch' TEXT NOT NULL, 'lat' TEXT, 'lon' TEXT, 'comment' TEXT NOT NULL, 'is_checked' INTEGER NOT NULL)"
                )
                database.execSQL(
                        "DROP TABLE shop_provider_address"
                )
                // Provider addresses are now keyed by address_id as a TEXT primary key instead of
                // an autoincrement id, and the old rows are dropped just above.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS 'shop_provider_address' ('provider_id' TEXT NOT NULL, 'address_id' TEXT NOT NULL, 'is_working_now' INTEGER NOT NULL, 'period' TEXT NOT NULL, 'sort' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'city' TEXT NOT NULL, 'street' TEXT NOT NULL, 'house' TEXT NOT NULL, 'housing' TEXT NOT NULL, 'porch' TEXT NOT NULL, 'lat' TEXT, 'lon' TEXT, 'comment' TEXT NOT NULL, 'is_checked' INTEGER NOT NULL, PRIMARY KEY('address_id'))"
                )
            }
        }

        /**
         * allow_preorder defaults to 1, so providers stored before the upgrade permit pre-orders;
         * the two discount columns are nullable and start as NULL.
         */
        private val MIGRATION_10_11: Migration = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE 'shop_provider' ADD COLUMN 'allow_preorder' INTEGER NOT NULL DEFAULT 1"
                )
                database.execSQL(
                    "ALTER TABLE 'product' ADD COLUMN 'type_cost_discount' TEXT"
                )
                database.execSQL(
                        "ALTER TABLE 'product_type' ADD COLUMN 'cost_discount' TEXT"
                )
            }
        }

        /**
         * Existing news rows all get type 'fake_news' from the default.
         */
        private val MIGRATION_11_12: Migration = object : Migration(11, 12) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                        "ALTER TABLE 'shop_news' ADD COLUMN 'type' TEXT NOT NULL DEFAULT 'fake_news'"
                )
            }
        }

        /**
         * Adds bonus_data and the first version of the order_time_interval table, plus a nullable
         * promo column on orders.
         */
        private val MIGRATION_12_13: Migration = object : Migration(12, 13) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS 'bonus_data' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'tariff_id' TEXT NOT NULL, 'payment_method' TEXT NOT NULL, 'max_payment_type' TEXT, 'max_payment' TEXT)"
                )
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS 'order_time_interval' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'order_id' INTEGER, 'interval_id' TEXT, 'date' TEXT NOT NULL, 'value' TEXT NOT NULL, 'type' TEXT NOT NULL)"
                )
                database.execSQL(
                        "ALTER TABLE 'orders' ADD COLUMN 'promo' TEXT"
                )
            }
        }

        /**
         * Rebuilds order_time_interval so that value and type become nullable, and the rows
         * written under version 13 are dropped.
         */
        private val MIGRATION_13_14: Migration = object : Migration(13, 14) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                        "DROP TABLE order_time_interval"
                )
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS 'order_time_interval' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'order_id' INTEGER, 'interval_id' TEXT, 'date' TEXT NOT NULL, 'value' TEXT, 'type' TEXT)"
                )
                database.execSQL(
                        "ALTER TABLE 'orders' ADD COLUMN 'time_interval_id' TEXT"
                )
                // Each interval_id may appear only once, but SQLite treats NULLs as distinct in a
                // unique index, so many rows with a NULL interval_id can coexist. For example, two
                // rows with a NULL interval_id both insert, while a second row repeating the same
                // text value fails.
                database.execSQL(
                        "CREATE UNIQUE INDEX 'index_order_time_interval_interval_id' ON 'order_time_interval' ('interval_id')"
                )
                // Cart items already stored count as selected, since the default is 1.
                database.execSQL(
                        "ALTER TABLE 'shop_cart' ADD COLUMN 'selected_by_user' INTEGER NOT NULL DEFAULT 1"
                )
            }
        }

        /**
         * Existing tariffs get address_count set to 'one_required'.
         */
        private val MIGRATION_14_15: Migration = object : Migration(14, 15) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                        "ALTER TABLE 'tariff' ADD COLUMN 'address_count' TEXT NOT NULL DEFAULT 'one_required'"
                )
            }
        }

        /**
         * price_discount is nullable, while additive_cost is stored as text and old cart rows
         * start at '0.0'.
         */
        private val MIGRATION_15_16: Migration = object : Migration(15, 16) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE 'shop_cart' ADD COLUMN 'price_discount' TEXT"
                )
                database.execSQL(
                    "ALTER TABLE 'shop_cart' ADD COLUMN 'additive_cost' TEXT NOT NULL DEFAULT '0.0'"
                )
            }
        }
        /**
         * The link fields default to empty strings, and providers get catalog_type 'items',
         * image_format 'rectangle' and an empty promo_banner.
         */
        private val MIGRATION_16_17: Migration = object : Migration(16, 17) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE 'tariff' ADD COLUMN 'tariff_link' TEXT NOT NULL DEFAULT ''"
                )
                database.execSQL(
                    "ALTER TABLE 'tariff' ADD COLUMN 'tariff_link_url' TEXT NOT NULL DEFAULT ''"
                )
                database.execSQL(
                    "ALTER TABLE 'shop_provider' ADD COLUMN 'catalog_type' TEXT NOT NULL DEFAULT 'items'"
                )
                database.execSQL(
                    "ALTER TABLE 'shop_provider' ADD COLUMN 'image_format' TEXT NOT NULL DEFAULT 'rectangle'"
                )
                database.execSQL(
                    "ALTER TABLE 'shop_provider' ADD COLUMN 'promo_banner' TEXT NOT NULL DEFAULT ''"
                )
            }
        }

        /**
         * Adds the product filter tables and several indexes. property rows reference
         * property_type.type_id, and product_property rows reference product.product_id; both
         * references cascade on delete.
         */
        private val MIGRATION_17_18: Migration = object : Migration(17, 18) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'product_property' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'property_id' TEXT NOT NULL, 'property_type_id' TEXT NOT NULL, 'product_id' TEXT NOT NULL, 'name' TEXT NOT NULL, FOREIGN KEY('product_id') REFERENCES 'product'('product_id') ON UPDATE NO ACTION ON DELETE CASCADE )"
                )
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'property_type' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'type_id' TEXT NOT NULL, 'name' TEXT NOT NULL, 'property_list' TEXT NOT NULL)"
                )
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'property' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'property_id' TEXT NOT NULL, 'property_type_id' TEXT NOT NULL, 'name' TEXT NOT NULL, FOREIGN KEY('property_type_id') REFERENCES 'property_type'('type_id') ON UPDATE NO ACTION ON DELETE CASCADE )"
                )
                // The unique indexes make type_id and product_id valid foreign key parents.
                // Creating the product index throws if product already holds two rows with the
                // same product_id, and that aborts the whole migration.
                database.execSQL(
                    "CREATE UNIQUE INDEX 'index_property_type_type_id' ON 'property_type' ('type_id')"
                )
                database.execSQL(
                    "CREATE UNIQUE INDEX 'index_product_product_id' ON 'product' ('product_id')"
                )
                // These are plain indexes on the child columns that carry foreign keys, so lookups
                // and cascades by product or trip need not scan the whole child table.
                database.execSQL(
                    "CREATE INDEX 'index_product_property_product_id' ON 'product_property' ('product_id')"
                )
                database.execSQL(
                    "CREATE INDEX 'index_trip_segment_trip' ON 'trip_segment' ('trip')"
                )
                database.execSQL(
                    "CREATE INDEX 'index_trip_point_trip' ON 'trip_point' ('trip')"
                )
            }
        }

        /**
         * Adds promo info per cart item, delivery polygons per provider address and stock counts,
         * then adds columns to the provider and product tables.
         */
        private val MIGRATION_18_19: Migration = object : Migration(18, 19) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // cart_id references shop_cart.id, so deleting a cart item also removes its promo
                // info rows.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'shop_promo_info' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'cart_id' INTEGER NOT NULL, 'promo_info_id' TEXT NOT NULL, 'code_id' TEXT NOT NULL, FOREIGN KEY('cart_id') REFERENCES 'shop_cart'('id') ON UPDATE NO ACTION ON DELETE CASCADE )"
                )
                // Polygons hang off shop_provider_address.address_id, which has been that table's
                // primary key since MIGRATION_9_10, and they are deleted along with their address.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'shop_provider_address_polygon' ('polygon_id' TEXT NOT NULL, 'address_id' TEXT NOT NULL, 'provider_id' TEXT NOT NULL, 'polygon' TEXT NOT NULL, PRIMARY KEY('polygon_id'), FOREIGN KEY('address_id') REFERENCES 'shop_provider_address'('address_id') ON UPDATE NO ACTION ON DELETE CASCADE )"
                )
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'shop_remainders' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'product_id' TEXT NOT NULL, 'type_id' TEXT NOT NULL, 'address_id' TEXT NOT NULL, 'count' INTEGER NOT NULL)"
                )
                database.execSQL(
                    "CREATE UNIQUE INDEX 'index_shop_provider_address_polygon_polygon_id' ON 'shop_provider_address_polygon' ('polygon_id')"
                )
                // Providers stored earlier get pre_order_days set to 1, should_open_product
                // defaults to 0, and type_id starts as NULL.
                database.execSQL(
                    "ALTER TABLE 'shop_provider' ADD COLUMN 'pre_order_days' INTEGER NOT NULL DEFAULT 1"
                )
                database.execSQL(
                    "ALTER TABLE 'product' ADD COLUMN 'should_open_product' INTEGER NOT NULL DEFAULT 0"
                )
                database.execSQL(
                    "ALTER TABLE 'product' ADD COLUMN 'type_id' TEXT"
                )
                // The address table is rebuilt a second time so that intercom becomes nullable
                // TEXT instead of INTEGER NOT NULL, and all saved addresses are lost again.
                database.execSQL(
                    "DROP TABLE address"
                )
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'address' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'position' INTEGER NOT NULL, 'order_id' INTEGER NOT NULL, 'use_type' TEXT NOT NULL, 'type' TEXT NOT NULL, 'hash' TEXT NOT NULL, 'apt' TEXT NOT NULL, 'gps_address' INTEGER NOT NULL, 'empty_address' INTEGER NOT NULL, 'intercom' TEXT, 'floor' TEXT NOT NULL, 'responsible_phone' TEXT NOT NULL, 'refinement' TEXT NOT NULL, 'label' TEXT NOT NULL, 'city' TEXT NOT NULL, 'street' TEXT NOT NULL, 'house' TEXT NOT NULL, 'housing' TEXT NOT NULL, 'porch' TEXT NOT NULL, 'lat' TEXT, 'lon' TEXT, 'comment' TEXT NOT NULL, 'is_checked' INTEGER NOT NULL)"
                )

            }
        }

        /**
         * Provider addresses are enabled (1) by default and have a NULL disabled_message. Products
         * get count_min and count_max, both starting at 1 for existing rows.
         */
        private val MIGRATION_19_20: Migration = object : Migration(19, 20) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE 'shop_provider_address' ADD COLUMN 'disabled_message' TEXT"
                )
                database.execSQL(
                    "ALTER TABLE 'shop_provider_address' ADD COLUMN 'is_address_enabled' INTEGER NOT NULL DEFAULT 1"
                )
                database.execSQL(
                    "ALTER TABLE 'product' ADD COLUMN 'count_min' INTEGER NOT NULL DEFAULT 1"
                )
                database.execSQL(
                    "ALTER TABLE 'product' ADD COLUMN 'count_max' INTEGER NOT NULL DEFAULT 1"
                )
            }
        }

        /**
         * city_contact rows reference city.city_id and cascade on delete; the unique index added
         * below is what makes city_id a valid parent for that reference.
         */
        private val MIGRATION_20_21: Migration = object : Migration(20, 21) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'city_contact' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'city_id' TEXT NOT NULL, 'name' TEXT NOT NULL, 'type' TEXT NOT NULL, 'value' TEXT NOT NULL, FOREIGN KEY('city_id') REFERENCES 'city'('city_id') ON UPDATE NO ACTION ON DELETE CASCADE )"
                )
                database.execSQL(
                    "ALTER TABLE 'shop_provider_address' ADD COLUMN 'text_period' TEXT"
                )
                // Throws if two existing city rows share a city_id, and that exception aborts this
                // migration.
                database.execSQL(
                    "CREATE UNIQUE INDEX 'index_city_city_id' ON 'city' ('city_id')"
                )
                database.execSQL(
                    "CREATE UNIQUE INDEX 'index_shop_provider_address_address_id' ON 'shop_provider_address' ('address_id')"
                )


            }
        }

        /**
         * Existing polygons get delivery_time set to 0.
         */
        private val MIGRATION_21_22: Migration = object : Migration(21, 22) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE 'shop_provider_address_polygon' ADD COLUMN 'delivery_time' INTEGER NOT NULL DEFAULT 0"
                )
            }
        }

        /**
         * Prepares the payment table for a unique index on the pair of payment_id and
         * payment_type.
         */
        private val MIGRATION_22_23: Migration = object : Migration(22, 23) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // For each payment_id held by more than one row, removes the row with the lowest
                // rowid. For example, rows with rowids 5 and 9 that share a payment_id lose row 5
                // and keep row 9.
                database.execSQL(
                    "DELETE FROM payment where rowid IN (SELECT min(rowid) FROM payment GROUP BY payment_id HAVING count(*) > 1)"
                )
                // IF NOT EXISTS lets the statement pass when the index is already present. After
                // this, any insert that repeats a payment_id and payment_type pair is rejected.
                database.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS 'index_payment_payment_id_payment_type' ON 'payment' ('payment_id', 'payment_type')"
                )
            }
        }

        /**
         * Adds five profile text columns, each NOT NULL with an empty-string default, so existing
         * profiles meet the constraint without any data being written.
         */
        private val MIGRATION_23_24: Migration = object : Migration(23, 24) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL (
                    "ALTER TABLE 'profile' ADD COLUMN 'passport' TEXT NOT NULL DEFAULT ''"
                )
                database.execSQL (
                    "ALTER TABLE 'profile' ADD COLUMN 'corp_id' TEXT NOT NULL DEFAULT ''"
                )
                database.execSQL (
                    "ALTER TABLE 'profile' ADD COLUMN 'corp_inn' TEXT NOT NULL DEFAULT ''"
                )
                database.execSQL (
                    "ALTER TABLE 'profile' ADD COLUMN 'corp_name' TEXT NOT NULL DEFAULT ''"
                )
                database.execSQL (
                    "ALTER TABLE 'profile' ADD COLUMN 'corp_address' TEXT NOT NULL DEFAULT ''"
                )
            }
        }

        /**
         * Existing provider addresses get delivery_type set to 'delivery'.
         */
        private val MIGRATION_25_26: Migration = object : Migration(25, 26) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE 'shop_provider_address' ADD COLUMN 'delivery_type' TEXT NOT NULL DEFAULT 'delivery'"
                )
            }
        }

        /**
         * Both columns are nullable, so old intervals and polygons start with NULL.
         */
        private val MIGRATION_26_27: Migration = object : Migration(26, 27) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                        "ALTER TABLE 'order_time_interval' ADD COLUMN 'soon_time' TEXT"
                )
                database.execSQL(
                        "ALTER TABLE 'shop_provider_address_polygon' ADD COLUMN 'min_delivery_sum' TEXT"
                )
            }
        }

        /**
         * Room searches the registered migrations for a chain of steps from the stored version up
         * to 30. A start and end pair passed more than once keeps a single entry. If no chain
         * exists, fallbackToDestructiveMigration makes Room drop and recreate all tables, losing
         * their data, instead of throwing. allowMainThreadQueries lets DAO calls run on the UI
         * thread, where Room would otherwise throw.
         */
        private fun buildDatabase(context: Context): AppDatabase {
            // Passing applicationContext keeps the database from holding on to whatever Activity
            // or Service context the caller handed in.
            return Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java, DATABASE_NAME
            ).addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                .addMigrations(MIGRATION_2_3, MIGRATION_3_4)
                .addMigrations(MIGRATION_3_4, MIGRATION_4_5)
                .addMigrations(MIGRATION_4_5, MIGRATION_5_6)
                .addMigrations(MIGRATION_5_6, MIGRATION_6_7)
                .addMigrations(MIGRATION_6_7, MIGRATION_7_8)
                .addMigrations(MIGRATION_7_8, MIGRATION_8_9)
                .addMigrations(MIGRATION_8_9, MIGRATION_9_10)
                .addMigrations(MIGRATION_9_10, MIGRATION_10_11)
                .addMigrations(MIGRATION_10_11, MIGRATION_11_12)
                .addMigrations(MIGRATION_11_12, MIGRATION_12_13)
                .addMigrations(MIGRATION_12_13, MIGRATION_13_14)
                .addMigrations(MIGRATION_13_14, MIGRATION_14_15)
                .addMigrations(MIGRATION_14_15, MIGRATION_15_16)
                .addMigrations(MIGRATION_15_16, MIGRATION_16_17)
                .addMigrations(MIGRATION_16_17, MIGRATION_17_18)
                .addMigrations(MIGRATION_17_18, MIGRATION_18_19)
                .addMigrations(MIGRATION_18_19, MIGRATION_19_20)
                .addMigrations(MIGRATION_19_20, MIGRATION_20_21)
                .addMigrations(MIGRATION_20_21, MIGRATION_21_22)
                .addMigrations(MIGRATION_21_22, MIGRATION_22_23)
                .addMigrations(MIGRATION_22_23, MIGRATION_23_24)
                .addMigrations(MIGRATION_23_24, MIGRATION_25_26)
                .addMigrations(MIGRATION_25_26, MIGRATION_26_27)
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build()
        }
    }

    /**
     * Room generates the bodies of these abstract accessors in the AppDatabase implementation it
     * builds.
     */
    abstract val profileDao: ProfileDao?
    abstract val orderDao: OrderDao?
    abstract val shopDao: ShopDao?
    abstract val tenantDao: TenantDao?
    abstract val tripDao: TripDao?
}
