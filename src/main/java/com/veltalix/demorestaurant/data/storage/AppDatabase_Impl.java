/*
 * Backs the app's local SQLite store through Room. It creates 37 data tables with their indexes
 * and foreign keys, checks an existing file's layout against the same definitions, wipes all rows
 * on demand and hands out one lazily built DAO per data area. Room drives the work through the
 * open helper built in createOpenHelper, whose delegate methods run on create, open and migration.
 * The same table names appear in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables, so adding or renaming a table means changing all
 * five together. DAO instances are cached in volatile fields shared across threads.
 */
package com.veltalix.demorestaurant.data.storage;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.veltalix.demorestaurant.data.storage.dao.OrderDao;
import com.veltalix.demorestaurant.data.storage.dao.OrderDao_Impl;
import com.veltalix.demorestaurant.data.storage.dao.ProfileDao;
import com.veltalix.demorestaurant.data.storage.dao.ProfileDao_Impl;
import com.veltalix.demorestaurant.data.storage.dao.ShopDao;
import com.veltalix.demorestaurant.data.storage.dao.ShopDao_Impl;
import com.veltalix.demorestaurant.data.storage.dao.TenantDao;
import com.veltalix.demorestaurant.data.storage.dao.TenantDao_Impl;
import com.veltalix.demorestaurant.data.storage.dao.TripDao;
import com.veltalix.demorestaurant.data.storage.dao.TripDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The concrete database for AppDatabase. Schema creation and checks live in the open helper built
 * below, and DAO access goes through the lazily filled fields. State such as mDatabase, mCallbacks
 * and the transaction methods comes from the superclass chain, so this class works only as part of
 * a RoomDatabase.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts null and is set at most once, inside the synchronized block of its
   * getter. Volatile lets the unsynchronized first read in that getter see a fully built DAO
   * published by another thread, so once the instance exists the fast path skips the lock. The
   * four fields below follow the same rule.
   */
  private volatile OrderDao _orderDao;

  private volatile ProfileDao _profileDao;

  private volatile ShopDao _shopDao;

  private volatile TenantDao _tenantDao;

  private volatile TripDao _tripDao;

  /**
   * Builds the SupportSQLiteOpenHelper that Room uses to reach the file. The RoomOpenHelper
   * callback wraps the schema delegate and two hash strings. On creation it runs createAllTables.
   * On open it compares the hash stored in room_master_table with the ones given here, and after a
   * migration it runs onValidateSchema before the database is handed out.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The Delegate takes 27 as the schema version. When an existing file carries a lower version,
    // Room looks for migrations that reach 27. When it finds none, it falls back to dropAllTables
    // only if destructive migration was allowed on the builder; otherwise opening fails. The first
    // hash passed at the end of this call is the same string that createAllTables writes into
    // room_master_table, so the two must change together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(27) {
      // Runs on a brand-new file. Every statement uses IF NOT EXISTS, so running it against a file
      // that already holds some of these tables leaves those tables and their rows untouched
      // instead of failing. It also means a table with an outdated layout is not corrected here,
      // which is why onValidateSchema compares layouts separately.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // product_additive has no foreign keys, so section_id, product_id and type_id are plain
        // nullable TEXT values and may name rows that do not exist. cost is TEXT, so SQL
        // comparisons on it are string comparisons, where '9' sorts after '10'. The sort column is
        // INTEGER NOT NULL, so every inserted row must carry an ordering value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `product_additive` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `additive_id` TEXT NOT NULL, `name` TEXT NOT NULL, `cost` TEXT NOT NULL, `section_id` TEXT, `product_id` TEXT, `type_id` TEXT, `sort` INTEGER NOT NULL)");
        // address keeps lat and lon as nullable TEXT, unlike city, where they are REAL NOT NULL,
        // so code reading both tables handles two representations. No foreign key ties order_id to
        // any table, so no delete elsewhere removes these rows. Every text column except intercom,
        // lat and lon is NOT NULL, so inserts must supply a value for each of them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `address` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `position` INTEGER NOT NULL, `order_id` INTEGER NOT NULL, `type` TEXT NOT NULL, `hash` TEXT NOT NULL, `apt` TEXT NOT NULL, `gps_address` INTEGER NOT NULL, `empty_address` INTEGER NOT NULL, `intercom` TEXT, `floor` TEXT NOT NULL, `responsible_phone` TEXT NOT NULL, `refinement` TEXT NOT NULL, `label` TEXT NOT NULL, `city` TEXT NOT NULL, `street` TEXT NOT NULL, `house` TEXT NOT NULL, `housing` TEXT NOT NULL, `porch` TEXT NOT NULL, `comment` TEXT NOT NULL, `is_checked` INTEGER NOT NULL, `use_type` TEXT NOT NULL, `lat` TEXT, `lon` TEXT)");
        // bonus_data refers to a tariff only through the TEXT tariff_id value, with no index or
        // foreign key. Lookups by tariff therefore scan the table, and rows outlive any tariff
        // row. max_payment_type and max_payment are the only nullable columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bonus_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tariff_id` TEXT NOT NULL, `payment_method` TEXT NOT NULL, `max_payment_type` TEXT, `max_payment` TEXT)");
        // In car_model every descriptive column, including brand, model and their ids, may be
        // NULL, while checked and sort are INTEGER NOT NULL. A row can therefore exist with
        // nothing but its generated id and those two numbers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `car_model` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `brand` TEXT, `model` TEXT, `brand_id` TEXT, `model_id` TEXT, `checked` INTEGER NOT NULL, `tariff_id` TEXT, `sort` INTEGER NOT NULL)");
        // shop_cart rows are the parents of shop_promo_info through their id. additive_ids is a
        // single NOT NULL TEXT column, so all additive ids of a cart line share one string. price,
        // price_discount and additive_cost are TEXT like the other money columns here. The
        // camel-case column names productName and typeName must be kept exactly as written, since
        // validation compares names.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `shop_cart` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `product_id` TEXT NOT NULL, `section_id` TEXT NOT NULL, `type_id` TEXT NOT NULL, `productName` TEXT, `typeName` TEXT, `additive_ids` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `price` TEXT NOT NULL, `price_discount` TEXT, `additive_cost` TEXT NOT NULL, `shop_provider` TEXT, `tariff_id` TEXT, `selected_by_user` INTEGER NOT NULL, `sort` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `shop_promo_info` (`cart_id` INTEGER NOT NULL, `promo_info_id` TEXT NOT NULL, `code_id` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`cart_id`) REFERENCES `shop_cart`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // city stores coordinates as REAL NOT NULL and the polygon as one NOT NULL TEXT value. Its
        // surrogate id is the primary key, but the child table city_contact references the TEXT
        // city_id instead, which is why the unique index below exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `city` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `city_id` TEXT NOT NULL, `city_name` TEXT NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `currency` TEXT NOT NULL, `phone` TEXT NOT NULL, `polygon` TEXT NOT NULL)");
        // SQLite accepts a foreign key only when the parent columns are a primary key or covered
        // by a unique index. city_contact references city(city_id), so without this index writes
        // to city_contact would fail with a foreign key mismatch error. The index also rejects two
        // city rows with the same city_id, so repeated syncs must replace or update rather than
        // plainly insert.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_city_city_id` ON `city` (`city_id`)");
        // Contacts belong to a city through its TEXT city_id and are deleted with that city row
        // through ON DELETE CASCADE. While foreign keys are on, inserting a contact whose city_id
        // has no city row fails, so cities must be written before their contacts. There is no
        // index on city_contact.city_id, so each cascade searches the whole table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `city_contact` (`city_id` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `value` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`city_id`) REFERENCES `city`(`city_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // country pairs a NOT NULL INTEGER country_id with a NOT NULL TEXT country_code. The name
        // and description columns for both languages are nullable, so readers must handle a
        // missing translation. No index enforces uniqueness of either code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `country` (`country_code` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `country_id` INTEGER NOT NULL, `phone_mask` TEXT, `name_english` TEXT, `desc_english` TEXT, `name_russian` TEXT, `desc_russian` TEXT)");
        // orders has 33 columns, the second widest layout after profile. Only the rowid primary
        // key is indexed, so lookups by the TEXT order_id scan the table. create_time is INTEGER
        // while order_time is TEXT. delivery_cost is REAL NOT NULL while cost and summary_cost are
        // TEXT, so SQL arithmetic or ordering treats these money columns differently.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `orders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` TEXT NOT NULL, `order_number` TEXT NOT NULL, `tariff_id` TEXT NOT NULL, `status` TEXT NOT NULL, `status_label` TEXT NOT NULL, `driver` TEXT NOT NULL, `photo` TEXT NOT NULL, `car` TEXT NOT NULL, `cost` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `order_time` TEXT NOT NULL, `time_interval_id` TEXT, `review` TEXT NOT NULL, `stars` INTEGER NOT NULL, `comment` TEXT NOT NULL, `detail_cost` TEXT, `fix_cost` TEXT, `status_id` TEXT, `payment_type` TEXT, `pan` TEXT, `promo` TEXT, `route` TEXT, `uuid` TEXT, `company_id` TEXT, `status_description` TEXT, `provider_address_id` TEXT, `order_type` TEXT, `delivery_cost` REAL NOT NULL, `delivery_type` TEXT, `tariff_name` TEXT, `summary_cost` TEXT, `bonus` TEXT NOT NULL)");
        // order_time_interval links to an order through a nullable INTEGER order_id with no
        // foreign key. date is the only NOT NULL column besides id, so a row may carry a date and
        // nothing else.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `order_time_interval` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` INTEGER, `interval_id` TEXT, `date` TEXT NOT NULL, `value` TEXT, `type` TEXT, `soon_time` TEXT)");
        // The unique index keeps non-null interval_id values distinct. interval_id is nullable,
        // and SQLite treats every NULL as distinct in a unique index. Any number of rows with a
        // NULL interval_id can therefore coexist, while a second row with the same non-null id is
        // rejected.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_order_time_interval_interval_id` ON `order_time_interval` (`interval_id`)");
        // passengers.order_id is TEXT while address.order_id is INTEGER, so queries matching the
        // two must account for the different storage classes. All name and phone columns are NOT
        // NULL, and no foreign key or index links passengers to orders.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `passengers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `first_name` TEXT NOT NULL, `phone` TEXT NOT NULL, `last_name` TEXT NOT NULL, `second_name` TEXT NOT NULL, `order_id` TEXT NOT NULL)");
        // payment stores balance as TEXT next to the INTEGER sort used for ordering. Its only
        // constraint beyond the primary key is the composite unique index that follows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `payment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `payment_id` TEXT NOT NULL, `payment_type` TEXT NOT NULL, `balance` TEXT NOT NULL, `description` TEXT NOT NULL, `sort` INTEGER NOT NULL)");
        // The unique index spans payment_id and payment_type together. Rows ('7','card') and
        // ('7','cash') can coexist, but inserting ('7','card') a second time conflicts, so code
        // that refreshes this list must delete first or use a replacing insert. Because payment_id
        // is the leading column, lookups filtered on payment_id alone can also use the index.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_payment_payment_id_payment_type` ON `payment` (`payment_id`, `payment_type`)");
        // profile has 42 columns and every one is NOT NULL, so each insert must supply every
        // field, using empty strings or zeros where data is missing. Nothing in the schema limits
        // the table to one row. api_key and balance_value are plain TEXT columns in the same row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `profile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `client_id` TEXT NOT NULL, `name` TEXT NOT NULL, `surname` TEXT NOT NULL, `patronymic` TEXT NOT NULL, `birth` TEXT NOT NULL, `photo` TEXT NOT NULL, `email` TEXT NOT NULL, `passport` TEXT NOT NULL, `phone` TEXT NOT NULL, `phone_mask` TEXT NOT NULL, `corp_id` TEXT NOT NULL, `corp_inn` TEXT NOT NULL, `corp_name` TEXT NOT NULL, `corp_address` TEXT NOT NULL, `country` TEXT NOT NULL, `country_code` TEXT NOT NULL, `city_id` TEXT NOT NULL, `balance_value` TEXT NOT NULL, `credit_limit` TEXT NOT NULL, `balance_currency` TEXT NOT NULL, `bonus_value` TEXT NOT NULL, `payment_type` TEXT NOT NULL, `pan` TEXT NOT NULL, `company` TEXT NOT NULL, `authorized` INTEGER NOT NULL, `color_id` INTEGER NOT NULL, `theme_id` INTEGER NOT NULL, `tenant_id` TEXT NOT NULL, `map` INTEGER NOT NULL, `payment_bonus` INTEGER NOT NULL, `bonus_id` INTEGER NOT NULL, `bonus_uds_state` INTEGER NOT NULL, `first_sign` INTEGER NOT NULL, `inaccuracy` INTEGER NOT NULL, `client_type` TEXT NOT NULL, `calendar` INTEGER NOT NULL, `api_key` TEXT NOT NULL, `app_id` TEXT NOT NULL, `android_url` TEXT NOT NULL, `ios_url` TEXT NOT NULL, `language` TEXT NOT NULL)");
        // product is looked up by the TEXT product_id, made unique by the next index, and is the
        // parent of product_property. It carries nullable type_id, type_name, type_cost and
        // related columns on the row itself, alongside the separate product_type table. count,
        // count_min and count_max are INTEGER NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `product` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `product_id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `badge_id` TEXT, `badge` TEXT, `type_id` TEXT, `type_name` TEXT, `type_cost` TEXT, `type_cost_discount` TEXT, `type_description` TEXT, `photo` TEXT NOT NULL, `options` TEXT, `price` TEXT, `count` INTEGER NOT NULL, `count_min` INTEGER NOT NULL, `count_max` INTEGER NOT NULL, `section_id` TEXT, `should_open_product` INTEGER NOT NULL, `provider_id` TEXT, `is_fake` INTEGER NOT NULL)");
        // This index is needed both to reject duplicate product_id values and because
        // product_property's foreign key references product(product_id), which SQLite allows only
        // over a primary key or unique index. A plain insert of an already stored product_id
        // fails, so catalog refreshes must replace or update.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_product_product_id` ON `product` (`product_id`)");
        // Nothing links product_images to product, so deleting a product leaves its images here.
        // product_id and section_id are both nullable, so an image row can carry a section_id
        // without a product_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `product_images` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `product_id` TEXT, `section_id` TEXT, `url` TEXT NOT NULL, `sort` INTEGER NOT NULL)");
        // product_type lists types per product through a nullable TEXT product_id with no foreign
        // key or index, so lookups by product scan the table. cost is NOT NULL TEXT and
        // cost_discount is nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `product_type` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type_id` TEXT NOT NULL, `name` TEXT NOT NULL, `cost` TEXT NOT NULL, `cost_discount` TEXT, `description` TEXT NOT NULL, `product_id` TEXT, `sort` INTEGER NOT NULL)");
        // Each product_property row names its product by product_id. While foreign keys are on, ON
        // DELETE CASCADE removes the row when that product is deleted, and inserting a row whose
        // product_id has no product fails, so products must be stored before their properties.
        // property_type_id here has no foreign key, unlike the same column in property.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `product_property` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `property_id` TEXT NOT NULL, `property_type_id` TEXT NOT NULL, `product_id` TEXT NOT NULL, `name` TEXT NOT NULL, FOREIGN KEY(`product_id`) REFERENCES `product`(`product_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The non-unique index lets SQLite find child rows quickly when a product is deleted and
        // the cascade runs. It also speeds queries that filter properties by product. Many
        // properties may share one product_id.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_product_property_product_id` ON `product_property` (`product_id`)");
        // shop_remainders stores a count for each product, type and address combination. All three
        // ids are NOT NULL TEXT with no index or uniqueness, so the same combination can appear
        // twice and readers must decide which count applies.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `shop_remainders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `product_id` TEXT NOT NULL, `type_id` TEXT NOT NULL, `address_id` TEXT NOT NULL, `count` INTEGER NOT NULL)");
        // property references property_type(type_id) even though property_type is created by the
        // next statement. SQLite lets a foreign key name a table that does not exist yet and
        // checks it only when rows change, so this creation order causes no error. While foreign
        // keys are on, inserting a property whose property_type_id has no parent fails, and
        // deleting a property_type cascades to its properties.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `property` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `property_id` TEXT NOT NULL, `property_type_id` TEXT NOT NULL, `name` TEXT NOT NULL, FOREIGN KEY(`property_type_id`) REFERENCES `property_type`(`type_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // property_list keeps a list in a single NOT NULL TEXT value, separate from the property
        // rows that point here through property_type_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `property_type` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type_id` TEXT NOT NULL, `name` TEXT NOT NULL, `property_list` TEXT NOT NULL)");
        // Unique on type_id so that the column can serve as the parent key for property's foreign
        // key. Two property_type rows with the same type_id cannot coexist.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_property_type_type_id` ON `property_type` (`type_id`)");
        // shop_provider has no index on provider_id and no child table bound to it by a foreign
        // key. Tables such as shop_provider_address, shop_section and product carry a provider_id
        // of their own without any constraint, so deleting a provider removes none of their rows.
        // min_order_sum and cutlery_cost are TEXT, while pre_order_days and sort are INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `shop_provider` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `provider_id` TEXT NOT NULL, `allow_preorder` INTEGER NOT NULL, `average_cooking_time` TEXT NOT NULL, `average_delivery_time` TEXT NOT NULL, `catalog_type` TEXT NOT NULL, `add_cutlery` TEXT NOT NULL, `cutlery_cost` TEXT NOT NULL, `delivery_type` TEXT NOT NULL, `description` TEXT NOT NULL, `image_format` TEXT NOT NULL, `logo` TEXT NOT NULL, `min_order_sum` TEXT NOT NULL, `name` TEXT NOT NULL, `pre_order_days` INTEGER NOT NULL, `promo_banner` TEXT NOT NULL, `sort` INTEGER NOT NULL)");
        // Unlike most tables here, shop_provider_address uses the TEXT address_id itself as the
        // primary key instead of an AUTOINCREMENT id. The caller supplies that key, and a second
        // insert with the same address_id conflicts. The table is the parent of
        // shop_provider_address_polygon. Its columns from label through lon have the same names,
        // types and nullability as in address.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `shop_provider_address` (`address_id` TEXT NOT NULL, `provider_id` TEXT NOT NULL, `is_address_enabled` INTEGER NOT NULL, `is_working_now` INTEGER NOT NULL, `period` TEXT NOT NULL, `text_period` TEXT, `delivery_type` TEXT NOT NULL, `disabled_message` TEXT, `sort` INTEGER NOT NULL, `label` TEXT NOT NULL, `city` TEXT NOT NULL, `street` TEXT NOT NULL, `house` TEXT NOT NULL, `housing` TEXT NOT NULL, `porch` TEXT NOT NULL, `comment` TEXT NOT NULL, `is_checked` INTEGER NOT NULL, `use_type` TEXT NOT NULL, `lat` TEXT, `lon` TEXT, PRIMARY KEY(`address_id`))");
        // This index covers the same column as the primary key. onValidateSchema expects an index
        // with exactly this name, so dropping it would make validation of the file fail.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_shop_provider_address_address_id` ON `shop_provider_address` (`address_id`)");
        // Delivery polygons are keyed by their own TEXT polygon_id and point at an address.
        // Deleting a shop_provider_address row cascades to its polygons. While foreign keys are
        // on, a polygon whose address_id has no address row cannot be inserted. provider_id is
        // stored here again without a constraint, so nothing checks it against the address's
        // provider_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `shop_provider_address_polygon` (`polygon_id` TEXT NOT NULL, `address_id` TEXT NOT NULL, `provider_id` TEXT NOT NULL, `delivery_time` INTEGER NOT NULL, `min_delivery_sum` TEXT, `polygon` TEXT NOT NULL, PRIMARY KEY(`polygon_id`), FOREIGN KEY(`address_id`) REFERENCES `shop_provider_address`(`address_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // A unique index over the polygon_id primary key column. Like the address index above,
        // validation expects it under this exact name.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_shop_provider_address_polygon_polygon_id` ON `shop_provider_address_polygon` (`polygon_id`)");
        // referral_code rows carry a city_id with no foreign key to city, so they remain when a
        // city row is deleted. is_active is INTEGER NOT NULL, and nothing in the schema prevents
        // several active rows for one city.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `referral_code` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `city_id` TEXT NOT NULL, `referral_id` TEXT NOT NULL, `content` TEXT NOT NULL, `title` TEXT NOT NULL, `text` TEXT NOT NULL, `code` TEXT NOT NULL, `is_active` INTEGER NOT NULL)");
        // shop_section stores product_count as its own INTEGER value rather than deriving it. It
        // can therefore differ from the number of product rows with the same section_id unless
        // writers keep both in step. provider_id is the only nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `shop_section` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `section_id` TEXT NOT NULL, `provider_id` TEXT, `name` TEXT NOT NULL, `logo` TEXT NOT NULL, `product_count` INTEGER NOT NULL, `is_fake` INTEGER NOT NULL, `is_checked` INTEGER NOT NULL, `sort` INTEGER NOT NULL)");
        // shop_specialization has the same is_checked, is_fake and sort INTEGER columns as
        // shop_section, every column is NOT NULL, and no key ties it to providers or sections.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `shop_specialization` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `specialization_id` TEXT NOT NULL, `logo` TEXT NOT NULL, `name` TEXT NOT NULL, `is_checked` INTEGER NOT NULL, `is_fake` INTEGER NOT NULL, `sort` INTEGER NOT NULL)");
        // tariff has 31 columns. city_id, provider_id and tariff_group_id are plain TEXT values
        // without foreign keys or indexes, and client_types and client_companies are single TEXT
        // columns despite their plural names. Only predv_price and summary_cost_no_discount are
        // nullable. min_pre_order_time and unit_price are REAL, while predv_price is TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tariff` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tariff_id` TEXT NOT NULL, `name` TEXT NOT NULL, `icon` TEXT NOT NULL, `icon_mini` TEXT NOT NULL, `type` TEXT NOT NULL, `description` TEXT NOT NULL, `address_count` TEXT NOT NULL, `city_id` TEXT NOT NULL, `tariff_link` TEXT NOT NULL, `tariff_link_url` TEXT NOT NULL, `is_bonus` INTEGER NOT NULL, `client_types` TEXT NOT NULL, `client_companies` TEXT NOT NULL, `client_can_offer_price` INTEGER NOT NULL, `car_class_id` INTEGER NOT NULL, `tariff_group_id` TEXT NOT NULL, `position_id` TEXT NOT NULL, `min_pre_order_time` REAL NOT NULL, `provider_id` TEXT NOT NULL, `predv_price` TEXT, `summary_cost_no_discount` TEXT, `is_fix` INTEGER NOT NULL, `for_shop` INTEGER NOT NULL, `delivery_calculation_type` TEXT NOT NULL, `require_prepayment` INTEGER NOT NULL, `unit_price` REAL NOT NULL, `unit_title` TEXT NOT NULL, `unit_name` TEXT NOT NULL, `sort` INTEGER NOT NULL, `is_selected` INTEGER NOT NULL)");
        // tariff_options links to a tariff through an INTEGER NOT NULL tariff_id with no foreign
        // key, so options remain when tariff rows are deleted. max_quantity and selected_count are
        // INTEGER NOT NULL, while the option ids, price and names may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tariff_options` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `option_id_primary` TEXT, `option_id_secondary` TEXT, `price` TEXT, `max_quantity` INTEGER NOT NULL, `logo` TEXT, `selected_count` INTEGER NOT NULL, `tariff_type` TEXT, `option_name` TEXT, `tariff_id` INTEGER NOT NULL, `sort` INTEGER NOT NULL)");
        // tariff_group relates groups only through the TEXT parent_id and child_group values.
        // Without foreign keys, a group can name a parent that does not exist. Every column is NOT
        // NULL, so even a group without a parent must store some parent_id value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tariff_group` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `group_id` TEXT NOT NULL, `name` TEXT NOT NULL, `logo` TEXT NOT NULL, `description` TEXT NOT NULL, `parent_id` TEXT NOT NULL, `child_group` TEXT NOT NULL)");
        // trip is the parent of trip_point and trip_segment through its TEXT trip_id.
        // departure_time is INTEGER. occupied_seats and total_count_of_seats are separate INTEGER
        // values, and no check ties one to the other.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trip` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trip_id` TEXT NOT NULL, `trip_number` TEXT NOT NULL, `departure_time` INTEGER NOT NULL, `total_count_of_seats` INTEGER NOT NULL, `status_id` TEXT NOT NULL, `car_id` TEXT, `car_name` TEXT NOT NULL, `car_gos_number` TEXT NOT NULL, `car_color` TEXT NOT NULL, `car_photo` TEXT NOT NULL, `comment` TEXT NOT NULL, `currency` TEXT NOT NULL, `occupied_seats` INTEGER NOT NULL)");
        // Unique on trip_id so that trip_point and trip_segment can use it as their foreign key
        // parent. A plain insert of a second trip with the same trip_id is rejected.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_trip_trip_id` ON `trip` (`trip_id`)");
        // A point names its trip in the column called trip, which references trip(trip_id) with ON
        // DELETE CASCADE, so deleting a trip deletes its points. While foreign keys are on, a
        // point whose trip value has no trip row cannot be inserted. lat and lon are NOT NULL TEXT
        // here, whereas address allows NULL for both and city stores REAL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trip_point` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `point_id` TEXT NOT NULL, `trip` TEXT NOT NULL, `position_id` INTEGER NOT NULL, `label` TEXT NOT NULL, `city` TEXT NOT NULL, `city_id` TEXT NOT NULL, `street` TEXT NOT NULL, `house` TEXT NOT NULL, `housing` TEXT NOT NULL, `porch` TEXT NOT NULL, `apt` TEXT NOT NULL, `lat` TEXT NOT NULL, `lon` TEXT NOT NULL, `comment` TEXT NOT NULL, `arrival` INTEGER NOT NULL, `departure` INTEGER NOT NULL, FOREIGN KEY(`trip`) REFERENCES `trip`(`trip_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // A non-unique index on the trip column, so cascades from trip and queries that list a
        // trip's points avoid a full scan. Many points can share one trip.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_point_trip` ON `trip_point` (`trip`)");
        // Segments follow the same rule as points: the trip column references trip(trip_id) and
        // cascades on delete. point_start and point_end are nullable TEXT with no foreign keys to
        // trip_point. busy_seats is one NOT NULL TEXT value, while segment_cost is REAL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trip_segment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trip` TEXT NOT NULL, `segment_id` TEXT NOT NULL, `point_start` TEXT, `point_end` TEXT, `segment_cost` REAL NOT NULL, `busy_seats` TEXT NOT NULL, `label_start` TEXT NOT NULL, `label_end` TEXT NOT NULL, FOREIGN KEY(`trip`) REFERENCES `trip`(`trip_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Serves the same purpose as the trip_point index, speeding the cascade and per-trip
        // queries on trip_segment.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_segment_trip` ON `trip_segment` (`trip`)");
        // app_config holds only a generated id and a type_screen string. app_config_block and
        // app_config_city refer to it through an INTEGER config_id that is not declared as a
        // foreign key, so deleting a config row leaves its blocks and cities behind.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type_screen` TEXT NOT NULL)");
        // Blocks belong to a config through config_id and carry a NOT NULL sort value for
        // ordering. type and view may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_config_block` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `config_id` INTEGER NOT NULL, `type` TEXT, `view` TEXT, `sort` INTEGER NOT NULL)");
        // City entries for a config carry city_id and tariff_name as NOT NULL TEXT, with tariff_id
        // and provider_id nullable. None of these values is checked against the city, tariff or
        // provider tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_config_city` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `config_id` INTEGER NOT NULL, `city_id` TEXT NOT NULL, `tariff_id` TEXT, `tariff_name` TEXT NOT NULL, `provider_id` TEXT, `sort` INTEGER NOT NULL)");
        // shop_news keeps date as TEXT, so ordering by date in SQL is a string comparison. That
        // matches calendar order only if every writer uses the same fixed-width format. sort
        // provides a separate INTEGER ordering.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `shop_news` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `news_id` TEXT NOT NULL, `date` TEXT NOT NULL, `title` TEXT NOT NULL, `logo` TEXT NOT NULL, `text` TEXT NOT NULL, `type` TEXT NOT NULL, `is_fake` INTEGER NOT NULL, `sort` INTEGER NOT NULL)");
        // room_master_table is Room's own bookkeeping table, not one of the 37 data tables.
        // dropAllTables, clearAllTables and the invalidation tracker all leave it out, so its row
        // survives a full clear.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed row id 42 overwrites the hash when run again instead of
        // adding a second row. The hash string must equal the first hash passed to RoomOpenHelper
        // at the end of createOpenHelper, because RoomOpenHelper compares the stored value with
        // that argument on open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'db5a7b909f009d993d218ab47274051f')");
      }

      // Removes every data table. Room calls this when a version change has no migration path and
      // destructive fallback is enabled, then runs createAllTables again, so all stored rows are
      // lost. Every foreign key in the schema is ON DELETE CASCADE, so dropping a parent such as
      // shop_cart before its child shop_promo_info does not raise a constraint error, even with
      // foreign keys on.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `product_additive`");
        _db.execSQL("DROP TABLE IF EXISTS `address`");
        _db.execSQL("DROP TABLE IF EXISTS `bonus_data`");
        _db.execSQL("DROP TABLE IF EXISTS `car_model`");
        _db.execSQL("DROP TABLE IF EXISTS `shop_cart`");
        _db.execSQL("DROP TABLE IF EXISTS `shop_promo_info`");
        _db.execSQL("DROP TABLE IF EXISTS `city`");
        _db.execSQL("DROP TABLE IF EXISTS `city_contact`");
        _db.execSQL("DROP TABLE IF EXISTS `country`");
        _db.execSQL("DROP TABLE IF EXISTS `orders`");
        _db.execSQL("DROP TABLE IF EXISTS `order_time_interval`");
        _db.execSQL("DROP TABLE IF EXISTS `passengers`");
        _db.execSQL("DROP TABLE IF EXISTS `payment`");
        _db.execSQL("DROP TABLE IF EXISTS `profile`");
        _db.execSQL("DROP TABLE IF EXISTS `product`");
        _db.execSQL("DROP TABLE IF EXISTS `product_images`");
        _db.execSQL("DROP TABLE IF EXISTS `product_type`");
        _db.execSQL("DROP TABLE IF EXISTS `product_property`");
        _db.execSQL("DROP TABLE IF EXISTS `shop_remainders`");
        _db.execSQL("DROP TABLE IF EXISTS `property`");
        _db.execSQL("DROP TABLE IF EXISTS `property_type`");
        _db.execSQL("DROP TABLE IF EXISTS `shop_provider`");
        _db.execSQL("DROP TABLE IF EXISTS `shop_provider_address`");
        _db.execSQL("DROP TABLE IF EXISTS `shop_provider_address_polygon`");
        _db.execSQL("DROP TABLE IF EXISTS `referral_code`");
        _db.execSQL("DROP TABLE IF EXISTS `shop_section`");
        _db.execSQL("DROP TABLE IF EXISTS `shop_specialization`");
        _db.execSQL("DROP TABLE IF EXISTS `tariff`");
        _db.execSQL("DROP TABLE IF EXISTS `tariff_options`");
        _db.execSQL("DROP TABLE IF EXISTS `tariff_group`");
        _db.execSQL("DROP TABLE IF EXISTS `trip`");
        _db.execSQL("DROP TABLE IF EXISTS `trip_point`");
        _db.execSQL("DROP TABLE IF EXISTS `trip_segment`");
        _db.execSQL("DROP TABLE IF EXISTS `app_config`");
        _db.execSQL("DROP TABLE IF EXISTS `app_config_block`");
        _db.execSQL("DROP TABLE IF EXISTS `app_config_city`");
        _db.execSQL("DROP TABLE IF EXISTS `shop_news`");
        // After the drops, each callback registered on the builder gets onDestructiveMigration
        // with the same database, in list order, so listeners can react to the loss of data. The
        // guard covers a null callback list.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called for a new file. It only forwards the event to the builder's callbacks in list
      // order, after the tables exist, so anything a callback inserts lands in tables that are
      // already there.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs each time the helper opens the database, after any creation or migration has
      // finished. The order matters: mDatabase is set first so RoomDatabase methods can reach the
      // open handle, foreign keys are switched on before any callback reads or writes, and the
      // invalidation tracker is set up before callbacks run.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is the handle that RoomDatabase methods use. Assigning it here makes this open
        // connection the one that later calls reach.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracking on this connection so the InvalidationTracker built in
        // createInvalidationTracker can notice writes to the listed tables.
        internalInitInvalidationTracker(_db);
        // Builder callbacks get onOpen last, after foreign keys and change tracking are active.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before any migration step, DBUtil.dropFtsSyncTriggers removes the triggers Room keeps for
      // full-text tables, so they do not fire while a migration changes tables. None of the tables
      // created above is a full-text virtual table.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected TableInfo for each table and compares it with TableInfo.read, which
      // reads the live file's columns, foreign keys and indexes for that table name. Tables are
      // checked in creation order, and the first mismatch returns a failed result at once, so
      // later tables are not examined. Room turns a failure into an exception carrying the
      // message. A table missing from the file reads back with no columns and also fails.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each TableInfo.Column takes the name, declared type, a not-null flag, the 1-based
        // position within the primary key (0 when the column is not part of it), a default value
        // and how the column was declared. Here id alone has position 1, and section_id,
        // product_id and type_id are the three nullable columns, matching the CREATE TABLE above.
        // Changing either side without the other makes the comparison fail.
        final HashMap<String, TableInfo.Column> _columnsProductAdditive = new HashMap<String, TableInfo.Column>(8);
        _columnsProductAdditive.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductAdditive.put("additive_id", new TableInfo.Column("additive_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductAdditive.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductAdditive.put("cost", new TableInfo.Column("cost", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductAdditive.put("section_id", new TableInfo.Column("section_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductAdditive.put("product_id", new TableInfo.Column("product_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductAdditive.put("type_id", new TableInfo.Column("type_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductAdditive.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign key and index sets mean validation expects the live table to have none. An
        // index added to product_additive by hand would make the sets differ and the check fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductAdditive = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProductAdditive = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProductAdditive = new TableInfo("product_additive", _columnsProductAdditive, _foreignKeysProductAdditive, _indicesProductAdditive);
        final TableInfo _existingProductAdditive = TableInfo.read(_db, "product_additive");
        // The comparison relies on TableInfo.equals, which checks the table name, columns, foreign
        // keys and indexes. For example, an existing product_additive created without the sort
        // column reads back seven columns against these eight and fails here.
        if (! _infoProductAdditive.equals(_existingProductAdditive)) {
          // The failure text gives the table name, then the mapped class in parentheses, then the
          // expected and found layouts one after the other. This is what appears in the exception
          // when a migration leaves the table wrong.
          return new RoomOpenHelper.ValidationResult(false, "product_additive(com.veltalix.demorestaurant.data.model.shop.Additive).\n"
                  + " Expected:\n" + _infoProductAdditive + "\n"
                  + " Found:\n" + _existingProductAdditive);
        }
        // address is expected with 23 columns, and intercom, lat and lon are the only ones marked
        // nullable. Nullability is part of the comparison, so a file where lat was created NOT
        // NULL fails this check even though its type matches.
        final HashMap<String, TableInfo.Column> _columnsAddress = new HashMap<String, TableInfo.Column>(23);
        _columnsAddress.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("order_id", new TableInfo.Column("order_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("hash", new TableInfo.Column("hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("apt", new TableInfo.Column("apt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("gps_address", new TableInfo.Column("gps_address", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("empty_address", new TableInfo.Column("empty_address", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("intercom", new TableInfo.Column("intercom", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("floor", new TableInfo.Column("floor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("responsible_phone", new TableInfo.Column("responsible_phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("refinement", new TableInfo.Column("refinement", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("city", new TableInfo.Column("city", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("street", new TableInfo.Column("street", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("house", new TableInfo.Column("house", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("housing", new TableInfo.Column("housing", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("porch", new TableInfo.Column("porch", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("comment", new TableInfo.Column("comment", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("is_checked", new TableInfo.Column("is_checked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("use_type", new TableInfo.Column("use_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("lat", new TableInfo.Column("lat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddress.put("lon", new TableInfo.Column("lon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAddress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAddress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAddress = new TableInfo("address", _columnsAddress, _foreignKeysAddress, _indicesAddress);
        final TableInfo _existingAddress = TableInfo.read(_db, "address");
        if (! _infoAddress.equals(_existingAddress)) {
          return new RoomOpenHelper.ValidationResult(false, "address(com.veltalix.demorestaurant.data.model.Address).\n"
                  + " Expected:\n" + _infoAddress + "\n"
                  + " Found:\n" + _existingAddress);
        }
        // bonus_data is expected with five columns and no keys or indexes, and only the last two
        // columns are nullable.
        final HashMap<String, TableInfo.Column> _columnsBonusData = new HashMap<String, TableInfo.Column>(5);
        _columnsBonusData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBonusData.put("tariff_id", new TableInfo.Column("tariff_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBonusData.put("payment_method", new TableInfo.Column("payment_method", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBonusData.put("max_payment_type", new TableInfo.Column("max_payment_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBonusData.put("max_payment", new TableInfo.Column("max_payment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBonusData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBonusData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBonusData = new TableInfo("bonus_data", _columnsBonusData, _foreignKeysBonusData, _indicesBonusData);
        final TableInfo _existingBonusData = TableInfo.read(_db, "bonus_data");
        if (! _infoBonusData.equals(_existingBonusData)) {
          return new RoomOpenHelper.ValidationResult(false, "bonus_data(com.veltalix.demorestaurant.data.model.tariff.BonusData).\n"
                  + " Expected:\n" + _infoBonusData + "\n"
                  + " Found:\n" + _existingBonusData);
        }
        // car_model is expected with brand, model, brand_id, model_id and tariff_id nullable and
        // with checked and sort not null. The HashMap capacity argument only sizes the map and has
        // no effect on the comparison.
        final HashMap<String, TableInfo.Column> _columnsCarModel = new HashMap<String, TableInfo.Column>(8);
        _columnsCarModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarModel.put("brand", new TableInfo.Column("brand", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarModel.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarModel.put("brand_id", new TableInfo.Column("brand_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarModel.put("model_id", new TableInfo.Column("model_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarModel.put("checked", new TableInfo.Column("checked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarModel.put("tariff_id", new TableInfo.Column("tariff_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarModel.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCarModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCarModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCarModel = new TableInfo("car_model", _columnsCarModel, _foreignKeysCarModel, _indicesCarModel);
        final TableInfo _existingCarModel = TableInfo.read(_db, "car_model");
        if (! _infoCarModel.equals(_existingCarModel)) {
          return new RoomOpenHelper.ValidationResult(false, "car_model(com.veltalix.demorestaurant.data.model.CarModel).\n"
                  + " Expected:\n" + _infoCarModel + "\n"
                  + " Found:\n" + _existingCarModel);
        }
        // The expected shop_cart columns include the camel-case productName and typeName.
        // TableInfo.read returns the names as stored in the file, so a migration that created them
        // under other names fails here.
        final HashMap<String, TableInfo.Column> _columnsShopCart = new HashMap<String, TableInfo.Column>(15);
        _columnsShopCart.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCart.put("product_id", new TableInfo.Column("product_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCart.put("section_id", new TableInfo.Column("section_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCart.put("type_id", new TableInfo.Column("type_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCart.put("productName", new TableInfo.Column("productName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCart.put("typeName", new TableInfo.Column("typeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCart.put("additive_ids", new TableInfo.Column("additive_ids", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCart.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCart.put("price", new TableInfo.Column("price", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCart.put("price_discount", new TableInfo.Column("price_discount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCart.put("additive_cost", new TableInfo.Column("additive_cost", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCart.put("shop_provider", new TableInfo.Column("shop_provider", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCart.put("tariff_id", new TableInfo.Column("tariff_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCart.put("selected_by_user", new TableInfo.Column("selected_by_user", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCart.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShopCart = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShopCart = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShopCart = new TableInfo("shop_cart", _columnsShopCart, _foreignKeysShopCart, _indicesShopCart);
        final TableInfo _existingShopCart = TableInfo.read(_db, "shop_cart");
        if (! _infoShopCart.equals(_existingShopCart)) {
          return new RoomOpenHelper.ValidationResult(false, "shop_cart(com.veltalix.demorestaurant.data.model.shop.CartItem).\n"
                  + " Expected:\n" + _infoShopCart + "\n"
                  + " Found:\n" + _existingShopCart);
        }
        // Besides its columns, shop_promo_info is expected to have exactly one foreign key.
        // TableInfo.ForeignKey takes the parent table, the ON DELETE action, the ON UPDATE action,
        // the child columns and the parent columns, so this one reads cart_id to shop_cart.id with
        // CASCADE on delete and NO ACTION on update. A migration that rebuilt the table without
        // the CASCADE clause would fail validation.
        final HashMap<String, TableInfo.Column> _columnsShopPromoInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsShopPromoInfo.put("cart_id", new TableInfo.Column("cart_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopPromoInfo.put("promo_info_id", new TableInfo.Column("promo_info_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopPromoInfo.put("code_id", new TableInfo.Column("code_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopPromoInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShopPromoInfo = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysShopPromoInfo.add(new TableInfo.ForeignKey("shop_cart", "CASCADE", "NO ACTION", Arrays.asList("cart_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesShopPromoInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShopPromoInfo = new TableInfo("shop_promo_info", _columnsShopPromoInfo, _foreignKeysShopPromoInfo, _indicesShopPromoInfo);
        final TableInfo _existingShopPromoInfo = TableInfo.read(_db, "shop_promo_info");
        if (! _infoShopPromoInfo.equals(_existingShopPromoInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "shop_promo_info(com.veltalix.demorestaurant.data.model.shop.CartItemPromoInfo).\n"
                  + " Expected:\n" + _infoShopPromoInfo + "\n"
                  + " Found:\n" + _existingShopPromoInfo);
        }
        // city is expected with lat and lon as REAL and with one index. TableInfo.Index takes the
        // name, the unique flag, the columns and their sort orders, so index_city_city_id must be
        // a unique index over city_id in ascending order. A file where the index exists but is not
        // unique, or has another name, fails.
        final HashMap<String, TableInfo.Column> _columnsCity = new HashMap<String, TableInfo.Column>(8);
        _columnsCity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("city_id", new TableInfo.Column("city_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("city_name", new TableInfo.Column("city_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("currency", new TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("phone", new TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("polygon", new TableInfo.Column("polygon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCity = new HashSet<TableInfo.Index>(1);
        _indicesCity.add(new TableInfo.Index("index_city_city_id", true, Arrays.asList("city_id"), Arrays.asList("ASC")));
        final TableInfo _infoCity = new TableInfo("city", _columnsCity, _foreignKeysCity, _indicesCity);
        final TableInfo _existingCity = TableInfo.read(_db, "city");
        if (! _infoCity.equals(_existingCity)) {
          return new RoomOpenHelper.ValidationResult(false, "city(com.veltalix.demorestaurant.data.model.tenant.City).\n"
                  + " Expected:\n" + _infoCity + "\n"
                  + " Found:\n" + _existingCity);
        }
        // Like product_property, property and the two trip child tables, city_contact references a
        // parent column other than the parent's id: city_id to city.city_id. It relies on the
        // unique index checked in the previous block.
        final HashMap<String, TableInfo.Column> _columnsCityContact = new HashMap<String, TableInfo.Column>(5);
        _columnsCityContact.put("city_id", new TableInfo.Column("city_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCityContact.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCityContact.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCityContact.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCityContact.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCityContact = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysCityContact.add(new TableInfo.ForeignKey("city", "CASCADE", "NO ACTION", Arrays.asList("city_id"), Arrays.asList("city_id")));
        final HashSet<TableInfo.Index> _indicesCityContact = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCityContact = new TableInfo("city_contact", _columnsCityContact, _foreignKeysCityContact, _indicesCityContact);
        final TableInfo _existingCityContact = TableInfo.read(_db, "city_contact");
        if (! _infoCityContact.equals(_existingCityContact)) {
          return new RoomOpenHelper.ValidationResult(false, "city_contact(com.veltalix.demorestaurant.data.model.tenant.CityContact).\n"
                  + " Expected:\n" + _infoCityContact + "\n"
                  + " Found:\n" + _existingCityContact);
        }
        // country is expected with country_code listed first and id second. The order of entries
        // in the map does not matter, only the names and attributes, and there are no keys or
        // indexes to match.
        final HashMap<String, TableInfo.Column> _columnsCountry = new HashMap<String, TableInfo.Column>(8);
        _columnsCountry.put("country_code", new TableInfo.Column("country_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountry.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountry.put("country_id", new TableInfo.Column("country_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountry.put("phone_mask", new TableInfo.Column("phone_mask", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountry.put("name_english", new TableInfo.Column("name_english", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountry.put("desc_english", new TableInfo.Column("desc_english", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountry.put("name_russian", new TableInfo.Column("name_russian", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountry.put("desc_russian", new TableInfo.Column("desc_russian", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCountry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCountry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCountry = new TableInfo("country", _columnsCountry, _foreignKeysCountry, _indicesCountry);
        final TableInfo _existingCountry = TableInfo.read(_db, "country");
        if (! _infoCountry.equals(_existingCountry)) {
          return new RoomOpenHelper.ValidationResult(false, "country(com.veltalix.demorestaurant.data.model.Country).\n"
                  + " Expected:\n" + _infoCountry + "\n"
                  + " Found:\n" + _existingCountry);
        }
        // orders is the second-largest column set checked, with 33 entries and delivery_cost as
        // the only REAL. A migration that adds a column to the file without adding it here, or the
        // reverse, makes the column maps differ and the check fail.
        final HashMap<String, TableInfo.Column> _columnsOrders = new HashMap<String, TableInfo.Column>(33);
        _columnsOrders.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("order_id", new TableInfo.Column("order_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("order_number", new TableInfo.Column("order_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("tariff_id", new TableInfo.Column("tariff_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("status_label", new TableInfo.Column("status_label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("driver", new TableInfo.Column("driver", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("photo", new TableInfo.Column("photo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("car", new TableInfo.Column("car", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("cost", new TableInfo.Column("cost", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("order_time", new TableInfo.Column("order_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("time_interval_id", new TableInfo.Column("time_interval_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("review", new TableInfo.Column("review", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("stars", new TableInfo.Column("stars", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("comment", new TableInfo.Column("comment", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("detail_cost", new TableInfo.Column("detail_cost", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("fix_cost", new TableInfo.Column("fix_cost", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("status_id", new TableInfo.Column("status_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("payment_type", new TableInfo.Column("payment_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("pan", new TableInfo.Column("pan", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("promo", new TableInfo.Column("promo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("route", new TableInfo.Column("route", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("company_id", new TableInfo.Column("company_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("status_description", new TableInfo.Column("status_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("provider_address_id", new TableInfo.Column("provider_address_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("order_type", new TableInfo.Column("order_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("delivery_cost", new TableInfo.Column("delivery_cost", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("delivery_type", new TableInfo.Column("delivery_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("tariff_name", new TableInfo.Column("tariff_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("summary_cost", new TableInfo.Column("summary_cost", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("bonus", new TableInfo.Column("bonus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrders = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrders = new TableInfo("orders", _columnsOrders, _foreignKeysOrders, _indicesOrders);
        final TableInfo _existingOrders = TableInfo.read(_db, "orders");
        if (! _infoOrders.equals(_existingOrders)) {
          return new RoomOpenHelper.ValidationResult(false, "orders(com.veltalix.demorestaurant.data.model.Order).\n"
                  + " Expected:\n" + _infoOrders + "\n"
                  + " Found:\n" + _existingOrders);
        }
        // order_time_interval is expected with order_id as a nullable INTEGER and with one unique
        // index over interval_id.
        final HashMap<String, TableInfo.Column> _columnsOrderTimeInterval = new HashMap<String, TableInfo.Column>(7);
        _columnsOrderTimeInterval.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderTimeInterval.put("order_id", new TableInfo.Column("order_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderTimeInterval.put("interval_id", new TableInfo.Column("interval_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderTimeInterval.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderTimeInterval.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderTimeInterval.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderTimeInterval.put("soon_time", new TableInfo.Column("soon_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrderTimeInterval = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrderTimeInterval = new HashSet<TableInfo.Index>(1);
        _indicesOrderTimeInterval.add(new TableInfo.Index("index_order_time_interval_interval_id", true, Arrays.asList("interval_id"), Arrays.asList("ASC")));
        final TableInfo _infoOrderTimeInterval = new TableInfo("order_time_interval", _columnsOrderTimeInterval, _foreignKeysOrderTimeInterval, _indicesOrderTimeInterval);
        final TableInfo _existingOrderTimeInterval = TableInfo.read(_db, "order_time_interval");
        if (! _infoOrderTimeInterval.equals(_existingOrderTimeInterval)) {
          return new RoomOpenHelper.ValidationResult(false, "order_time_interval(com.veltalix.demorestaurant.data.model.shop.OrderTimeInterval).\n"
                  + " Expected:\n" + _infoOrderTimeInterval + "\n"
                  + " Found:\n" + _existingOrderTimeInterval);
        }
        // passengers is expected with all six columns NOT NULL, order_id as TEXT, and no keys or
        // indexes.
        final HashMap<String, TableInfo.Column> _columnsPassengers = new HashMap<String, TableInfo.Column>(6);
        _columnsPassengers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengers.put("first_name", new TableInfo.Column("first_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengers.put("phone", new TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengers.put("last_name", new TableInfo.Column("last_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengers.put("second_name", new TableInfo.Column("second_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassengers.put("order_id", new TableInfo.Column("order_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPassengers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPassengers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPassengers = new TableInfo("passengers", _columnsPassengers, _foreignKeysPassengers, _indicesPassengers);
        final TableInfo _existingPassengers = TableInfo.read(_db, "passengers");
        if (! _infoPassengers.equals(_existingPassengers)) {
          return new RoomOpenHelper.ValidationResult(false, "passengers(com.veltalix.demorestaurant.data.model.Passenger).\n"
                  + " Expected:\n" + _infoPassengers + "\n"
                  + " Found:\n" + _existingPassengers);
        }
        // The payment index entry lists two columns and two sort orders in the same order as the
        // CREATE INDEX statement, payment_id then payment_type. The column lists are compared in
        // order, so an index over the same columns in the other order would not match.
        final HashMap<String, TableInfo.Column> _columnsPayment = new HashMap<String, TableInfo.Column>(6);
        _columnsPayment.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayment.put("payment_id", new TableInfo.Column("payment_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayment.put("payment_type", new TableInfo.Column("payment_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayment.put("balance", new TableInfo.Column("balance", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayment.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayment.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPayment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPayment = new HashSet<TableInfo.Index>(1);
        _indicesPayment.add(new TableInfo.Index("index_payment_payment_id_payment_type", true, Arrays.asList("payment_id", "payment_type"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoPayment = new TableInfo("payment", _columnsPayment, _foreignKeysPayment, _indicesPayment);
        final TableInfo _existingPayment = TableInfo.read(_db, "payment");
        if (! _infoPayment.equals(_existingPayment)) {
          return new RoomOpenHelper.ValidationResult(false, "payment(com.veltalix.demorestaurant.data.model.PaymentType).\n"
                  + " Expected:\n" + _infoPayment + "\n"
                  + " Found:\n" + _existingPayment);
        }
        // profile is the largest table checked, with 42 columns, all marked not null. It has no
        // keys or indexes, so only column names, types, nullability or primary key position can
        // cause a mismatch here.
        final HashMap<String, TableInfo.Column> _columnsProfile = new HashMap<String, TableInfo.Column>(42);
        _columnsProfile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("client_id", new TableInfo.Column("client_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("surname", new TableInfo.Column("surname", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("patronymic", new TableInfo.Column("patronymic", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("birth", new TableInfo.Column("birth", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("photo", new TableInfo.Column("photo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("passport", new TableInfo.Column("passport", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("phone", new TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("phone_mask", new TableInfo.Column("phone_mask", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("corp_id", new TableInfo.Column("corp_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("corp_inn", new TableInfo.Column("corp_inn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("corp_name", new TableInfo.Column("corp_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("corp_address", new TableInfo.Column("corp_address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("country_code", new TableInfo.Column("country_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("city_id", new TableInfo.Column("city_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("balance_value", new TableInfo.Column("balance_value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("credit_limit", new TableInfo.Column("credit_limit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("balance_currency", new TableInfo.Column("balance_currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("bonus_value", new TableInfo.Column("bonus_value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("payment_type", new TableInfo.Column("payment_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("pan", new TableInfo.Column("pan", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("company", new TableInfo.Column("company", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("authorized", new TableInfo.Column("authorized", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("color_id", new TableInfo.Column("color_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("theme_id", new TableInfo.Column("theme_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("tenant_id", new TableInfo.Column("tenant_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("map", new TableInfo.Column("map", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("payment_bonus", new TableInfo.Column("payment_bonus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("bonus_id", new TableInfo.Column("bonus_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("bonus_uds_state", new TableInfo.Column("bonus_uds_state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("first_sign", new TableInfo.Column("first_sign", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("inaccuracy", new TableInfo.Column("inaccuracy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("client_type", new TableInfo.Column("client_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("calendar", new TableInfo.Column("calendar", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("api_key", new TableInfo.Column("api_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("app_id", new TableInfo.Column("app_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("android_url", new TableInfo.Column("android_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("ios_url", new TableInfo.Column("ios_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProfile = new TableInfo("profile", _columnsProfile, _foreignKeysProfile, _indicesProfile);
        final TableInfo _existingProfile = TableInfo.read(_db, "profile");
        if (! _infoProfile.equals(_existingProfile)) {
          return new RoomOpenHelper.ValidationResult(false, "profile(com.veltalix.demorestaurant.data.model.Profile).\n"
                  + " Expected:\n" + _infoProfile + "\n"
                  + " Found:\n" + _existingProfile);
        }
        // product is expected with 21 columns and with the unique index on product_id that
        // product_property's foreign key depends on.
        final HashMap<String, TableInfo.Column> _columnsProduct = new HashMap<String, TableInfo.Column>(21);
        _columnsProduct.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("product_id", new TableInfo.Column("product_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("badge_id", new TableInfo.Column("badge_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("badge", new TableInfo.Column("badge", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("type_id", new TableInfo.Column("type_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("type_name", new TableInfo.Column("type_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("type_cost", new TableInfo.Column("type_cost", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("type_cost_discount", new TableInfo.Column("type_cost_discount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("type_description", new TableInfo.Column("type_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("photo", new TableInfo.Column("photo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("options", new TableInfo.Column("options", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("price", new TableInfo.Column("price", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("count_min", new TableInfo.Column("count_min", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("count_max", new TableInfo.Column("count_max", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("section_id", new TableInfo.Column("section_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("should_open_product", new TableInfo.Column("should_open_product", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("provider_id", new TableInfo.Column("provider_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProduct.put("is_fake", new TableInfo.Column("is_fake", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProduct = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProduct = new HashSet<TableInfo.Index>(1);
        _indicesProduct.add(new TableInfo.Index("index_product_product_id", true, Arrays.asList("product_id"), Arrays.asList("ASC")));
        final TableInfo _infoProduct = new TableInfo("product", _columnsProduct, _foreignKeysProduct, _indicesProduct);
        final TableInfo _existingProduct = TableInfo.read(_db, "product");
        if (! _infoProduct.equals(_existingProduct)) {
          return new RoomOpenHelper.ValidationResult(false, "product(com.veltalix.demorestaurant.data.model.shop.Product).\n"
                  + " Expected:\n" + _infoProduct + "\n"
                  + " Found:\n" + _existingProduct);
        }
        // product_images is expected with no foreign key, matching its CREATE statement, so
        // product deletes never cascade into this table.
        final HashMap<String, TableInfo.Column> _columnsProductImages = new HashMap<String, TableInfo.Column>(5);
        _columnsProductImages.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductImages.put("product_id", new TableInfo.Column("product_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductImages.put("section_id", new TableInfo.Column("section_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductImages.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductImages.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductImages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProductImages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProductImages = new TableInfo("product_images", _columnsProductImages, _foreignKeysProductImages, _indicesProductImages);
        final TableInfo _existingProductImages = TableInfo.read(_db, "product_images");
        if (! _infoProductImages.equals(_existingProductImages)) {
          return new RoomOpenHelper.ValidationResult(false, "product_images(com.veltalix.demorestaurant.data.model.shop.ProductPhoto).\n"
                  + " Expected:\n" + _infoProductImages + "\n"
                  + " Found:\n" + _existingProductImages);
        }
        // product_type is expected with cost_discount and product_id as its only nullable columns.
        final HashMap<String, TableInfo.Column> _columnsProductType = new HashMap<String, TableInfo.Column>(8);
        _columnsProductType.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductType.put("type_id", new TableInfo.Column("type_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductType.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductType.put("cost", new TableInfo.Column("cost", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductType.put("cost_discount", new TableInfo.Column("cost_discount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductType.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductType.put("product_id", new TableInfo.Column("product_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductType.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProductType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProductType = new TableInfo("product_type", _columnsProductType, _foreignKeysProductType, _indicesProductType);
        final TableInfo _existingProductType = TableInfo.read(_db, "product_type");
        if (! _infoProductType.equals(_existingProductType)) {
          return new RoomOpenHelper.ValidationResult(false, "product_type(com.veltalix.demorestaurant.data.model.shop.ProductType).\n"
                  + " Expected:\n" + _infoProductType + "\n"
                  + " Found:\n" + _existingProductType);
        }
        // product_property is expected to have both a foreign key and an index: the key maps
        // product_id to product.product_id with cascade on delete, and
        // index_product_property_product_id has the unique flag set to false. A unique index here
        // would not match, and it would also allow only one property per product.
        final HashMap<String, TableInfo.Column> _columnsProductProperty = new HashMap<String, TableInfo.Column>(5);
        _columnsProductProperty.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductProperty.put("property_id", new TableInfo.Column("property_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductProperty.put("property_type_id", new TableInfo.Column("property_type_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductProperty.put("product_id", new TableInfo.Column("product_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductProperty.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductProperty = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysProductProperty.add(new TableInfo.ForeignKey("product", "CASCADE", "NO ACTION", Arrays.asList("product_id"), Arrays.asList("product_id")));
        final HashSet<TableInfo.Index> _indicesProductProperty = new HashSet<TableInfo.Index>(1);
        _indicesProductProperty.add(new TableInfo.Index("index_product_property_product_id", false, Arrays.asList("product_id"), Arrays.asList("ASC")));
        final TableInfo _infoProductProperty = new TableInfo("product_property", _columnsProductProperty, _foreignKeysProductProperty, _indicesProductProperty);
        final TableInfo _existingProductProperty = TableInfo.read(_db, "product_property");
        if (! _infoProductProperty.equals(_existingProductProperty)) {
          return new RoomOpenHelper.ValidationResult(false, "product_property(com.veltalix.demorestaurant.data.model.shop.filter.ProductProperty).\n"
                  + " Expected:\n" + _infoProductProperty + "\n"
                  + " Found:\n" + _existingProductProperty);
        }
        // shop_remainders is checked for five NOT NULL columns and no keys, so validation cannot
        // detect repeated product, type and address combinations.
        final HashMap<String, TableInfo.Column> _columnsShopRemainders = new HashMap<String, TableInfo.Column>(5);
        _columnsShopRemainders.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopRemainders.put("product_id", new TableInfo.Column("product_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopRemainders.put("type_id", new TableInfo.Column("type_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopRemainders.put("address_id", new TableInfo.Column("address_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopRemainders.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShopRemainders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShopRemainders = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShopRemainders = new TableInfo("shop_remainders", _columnsShopRemainders, _foreignKeysShopRemainders, _indicesShopRemainders);
        final TableInfo _existingShopRemainders = TableInfo.read(_db, "shop_remainders");
        if (! _infoShopRemainders.equals(_existingShopRemainders)) {
          return new RoomOpenHelper.ValidationResult(false, "shop_remainders(com.veltalix.demorestaurant.data.model.shop.ProductRemainders).\n"
                  + " Expected:\n" + _infoShopRemainders + "\n"
                  + " Found:\n" + _existingShopRemainders);
        }
        // The expected property foreign key maps property_type_id to property_type.type_id. It is
        // validated before property_type itself, which works because TableInfo.read reads each
        // table independently.
        final HashMap<String, TableInfo.Column> _columnsProperty = new HashMap<String, TableInfo.Column>(4);
        _columnsProperty.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProperty.put("property_id", new TableInfo.Column("property_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProperty.put("property_type_id", new TableInfo.Column("property_type_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProperty.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProperty = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysProperty.add(new TableInfo.ForeignKey("property_type", "CASCADE", "NO ACTION", Arrays.asList("property_type_id"), Arrays.asList("type_id")));
        final HashSet<TableInfo.Index> _indicesProperty = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProperty = new TableInfo("property", _columnsProperty, _foreignKeysProperty, _indicesProperty);
        final TableInfo _existingProperty = TableInfo.read(_db, "property");
        if (! _infoProperty.equals(_existingProperty)) {
          return new RoomOpenHelper.ValidationResult(false, "property(com.veltalix.demorestaurant.data.model.shop.filter.Property).\n"
                  + " Expected:\n" + _infoProperty + "\n"
                  + " Found:\n" + _existingProperty);
        }
        // property_type is expected with the unique type_id index that backs property's foreign
        // key.
        final HashMap<String, TableInfo.Column> _columnsPropertyType = new HashMap<String, TableInfo.Column>(4);
        _columnsPropertyType.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPropertyType.put("type_id", new TableInfo.Column("type_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPropertyType.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPropertyType.put("property_list", new TableInfo.Column("property_list", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPropertyType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPropertyType = new HashSet<TableInfo.Index>(1);
        _indicesPropertyType.add(new TableInfo.Index("index_property_type_type_id", true, Arrays.asList("type_id"), Arrays.asList("ASC")));
        final TableInfo _infoPropertyType = new TableInfo("property_type", _columnsPropertyType, _foreignKeysPropertyType, _indicesPropertyType);
        final TableInfo _existingPropertyType = TableInfo.read(_db, "property_type");
        if (! _infoPropertyType.equals(_existingPropertyType)) {
          return new RoomOpenHelper.ValidationResult(false, "property_type(com.veltalix.demorestaurant.data.model.shop.filter.PropertyType).\n"
                  + " Expected:\n" + _infoPropertyType + "\n"
                  + " Found:\n" + _existingPropertyType);
        }
        // shop_provider is expected with 17 columns, all NOT NULL, and no keys or indexes.
        final HashMap<String, TableInfo.Column> _columnsShopProvider = new HashMap<String, TableInfo.Column>(17);
        _columnsShopProvider.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProvider.put("provider_id", new TableInfo.Column("provider_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProvider.put("allow_preorder", new TableInfo.Column("allow_preorder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProvider.put("average_cooking_time", new TableInfo.Column("average_cooking_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProvider.put("average_delivery_time", new TableInfo.Column("average_delivery_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProvider.put("catalog_type", new TableInfo.Column("catalog_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProvider.put("add_cutlery", new TableInfo.Column("add_cutlery", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProvider.put("cutlery_cost", new TableInfo.Column("cutlery_cost", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProvider.put("delivery_type", new TableInfo.Column("delivery_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProvider.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProvider.put("image_format", new TableInfo.Column("image_format", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProvider.put("logo", new TableInfo.Column("logo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProvider.put("min_order_sum", new TableInfo.Column("min_order_sum", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProvider.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProvider.put("pre_order_days", new TableInfo.Column("pre_order_days", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProvider.put("promo_banner", new TableInfo.Column("promo_banner", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProvider.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShopProvider = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShopProvider = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShopProvider = new TableInfo("shop_provider", _columnsShopProvider, _foreignKeysShopProvider, _indicesShopProvider);
        final TableInfo _existingShopProvider = TableInfo.read(_db, "shop_provider");
        if (! _infoShopProvider.equals(_existingShopProvider)) {
          return new RoomOpenHelper.ValidationResult(false, "shop_provider(com.veltalix.demorestaurant.data.model.shop.Provider).\n"
                  + " Expected:\n" + _infoShopProvider + "\n"
                  + " Found:\n" + _existingShopProvider);
        }
        // Here primary key position 1 belongs to address_id, and the table has no id column at
        // all. The expected index set holds only the named unique index on that same column.
        final HashMap<String, TableInfo.Column> _columnsShopProviderAddress = new HashMap<String, TableInfo.Column>(20);
        _columnsShopProviderAddress.put("address_id", new TableInfo.Column("address_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddress.put("provider_id", new TableInfo.Column("provider_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddress.put("is_address_enabled", new TableInfo.Column("is_address_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddress.put("is_working_now", new TableInfo.Column("is_working_now", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddress.put("period", new TableInfo.Column("period", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddress.put("text_period", new TableInfo.Column("text_period", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddress.put("delivery_type", new TableInfo.Column("delivery_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddress.put("disabled_message", new TableInfo.Column("disabled_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddress.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddress.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddress.put("city", new TableInfo.Column("city", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddress.put("street", new TableInfo.Column("street", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddress.put("house", new TableInfo.Column("house", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddress.put("housing", new TableInfo.Column("housing", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddress.put("porch", new TableInfo.Column("porch", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddress.put("comment", new TableInfo.Column("comment", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddress.put("is_checked", new TableInfo.Column("is_checked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddress.put("use_type", new TableInfo.Column("use_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddress.put("lat", new TableInfo.Column("lat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddress.put("lon", new TableInfo.Column("lon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShopProviderAddress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShopProviderAddress = new HashSet<TableInfo.Index>(1);
        _indicesShopProviderAddress.add(new TableInfo.Index("index_shop_provider_address_address_id", true, Arrays.asList("address_id"), Arrays.asList("ASC")));
        final TableInfo _infoShopProviderAddress = new TableInfo("shop_provider_address", _columnsShopProviderAddress, _foreignKeysShopProviderAddress, _indicesShopProviderAddress);
        final TableInfo _existingShopProviderAddress = TableInfo.read(_db, "shop_provider_address");
        if (! _infoShopProviderAddress.equals(_existingShopProviderAddress)) {
          return new RoomOpenHelper.ValidationResult(false, "shop_provider_address(com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress).\n"
                  + " Expected:\n" + _infoShopProviderAddress + "\n"
                  + " Found:\n" + _existingShopProviderAddress);
        }
        // polygon_id is expected as the primary key and also has its own unique index in the
        // expected set. The single foreign key maps address_id to shop_provider_address.address_id
        // with cascade on delete.
        final HashMap<String, TableInfo.Column> _columnsShopProviderAddressPolygon = new HashMap<String, TableInfo.Column>(6);
        _columnsShopProviderAddressPolygon.put("polygon_id", new TableInfo.Column("polygon_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddressPolygon.put("address_id", new TableInfo.Column("address_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddressPolygon.put("provider_id", new TableInfo.Column("provider_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddressPolygon.put("delivery_time", new TableInfo.Column("delivery_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddressPolygon.put("min_delivery_sum", new TableInfo.Column("min_delivery_sum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopProviderAddressPolygon.put("polygon", new TableInfo.Column("polygon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShopProviderAddressPolygon = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysShopProviderAddressPolygon.add(new TableInfo.ForeignKey("shop_provider_address", "CASCADE", "NO ACTION", Arrays.asList("address_id"), Arrays.asList("address_id")));
        final HashSet<TableInfo.Index> _indicesShopProviderAddressPolygon = new HashSet<TableInfo.Index>(1);
        _indicesShopProviderAddressPolygon.add(new TableInfo.Index("index_shop_provider_address_polygon_polygon_id", true, Arrays.asList("polygon_id"), Arrays.asList("ASC")));
        final TableInfo _infoShopProviderAddressPolygon = new TableInfo("shop_provider_address_polygon", _columnsShopProviderAddressPolygon, _foreignKeysShopProviderAddressPolygon, _indicesShopProviderAddressPolygon);
        final TableInfo _existingShopProviderAddressPolygon = TableInfo.read(_db, "shop_provider_address_polygon");
        if (! _infoShopProviderAddressPolygon.equals(_existingShopProviderAddressPolygon)) {
          return new RoomOpenHelper.ValidationResult(false, "shop_provider_address_polygon(com.veltalix.demorestaurant.data.model.shop.address.ProviderAddressPolygon).\n"
                  + " Expected:\n" + _infoShopProviderAddressPolygon + "\n"
                  + " Found:\n" + _existingShopProviderAddressPolygon);
        }
        // referral_code is expected with eight NOT NULL columns and no keys or indexes, so nothing
        // in validation ties it to city.
        final HashMap<String, TableInfo.Column> _columnsReferralCode = new HashMap<String, TableInfo.Column>(8);
        _columnsReferralCode.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReferralCode.put("city_id", new TableInfo.Column("city_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReferralCode.put("referral_id", new TableInfo.Column("referral_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReferralCode.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReferralCode.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReferralCode.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReferralCode.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReferralCode.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReferralCode = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReferralCode = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReferralCode = new TableInfo("referral_code", _columnsReferralCode, _foreignKeysReferralCode, _indicesReferralCode);
        final TableInfo _existingReferralCode = TableInfo.read(_db, "referral_code");
        if (! _infoReferralCode.equals(_existingReferralCode)) {
          return new RoomOpenHelper.ValidationResult(false, "referral_code(com.veltalix.demorestaurant.data.model.tenant.Referral).\n"
                  + " Expected:\n" + _infoReferralCode + "\n"
                  + " Found:\n" + _existingReferralCode);
        }
        // shop_section is expected with provider_id as its only nullable column and with no keys
        // or indexes.
        final HashMap<String, TableInfo.Column> _columnsShopSection = new HashMap<String, TableInfo.Column>(9);
        _columnsShopSection.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopSection.put("section_id", new TableInfo.Column("section_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopSection.put("provider_id", new TableInfo.Column("provider_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopSection.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopSection.put("logo", new TableInfo.Column("logo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopSection.put("product_count", new TableInfo.Column("product_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopSection.put("is_fake", new TableInfo.Column("is_fake", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopSection.put("is_checked", new TableInfo.Column("is_checked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopSection.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShopSection = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShopSection = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShopSection = new TableInfo("shop_section", _columnsShopSection, _foreignKeysShopSection, _indicesShopSection);
        final TableInfo _existingShopSection = TableInfo.read(_db, "shop_section");
        if (! _infoShopSection.equals(_existingShopSection)) {
          return new RoomOpenHelper.ValidationResult(false, "shop_section(com.veltalix.demorestaurant.data.model.shop.Section).\n"
                  + " Expected:\n" + _infoShopSection + "\n"
                  + " Found:\n" + _existingShopSection);
        }
        // shop_specialization is expected with seven NOT NULL columns and no keys or indexes.
        final HashMap<String, TableInfo.Column> _columnsShopSpecialization = new HashMap<String, TableInfo.Column>(7);
        _columnsShopSpecialization.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopSpecialization.put("specialization_id", new TableInfo.Column("specialization_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopSpecialization.put("logo", new TableInfo.Column("logo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopSpecialization.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopSpecialization.put("is_checked", new TableInfo.Column("is_checked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopSpecialization.put("is_fake", new TableInfo.Column("is_fake", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopSpecialization.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShopSpecialization = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShopSpecialization = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShopSpecialization = new TableInfo("shop_specialization", _columnsShopSpecialization, _foreignKeysShopSpecialization, _indicesShopSpecialization);
        final TableInfo _existingShopSpecialization = TableInfo.read(_db, "shop_specialization");
        if (! _infoShopSpecialization.equals(_existingShopSpecialization)) {
          return new RoomOpenHelper.ValidationResult(false, "shop_specialization(com.veltalix.demorestaurant.data.model.shop.Specialization).\n"
                  + " Expected:\n" + _infoShopSpecialization + "\n"
                  + " Found:\n" + _existingShopSpecialization);
        }
        // tariff is expected with 31 columns. min_pre_order_time and unit_price are REAL, and only
        // predv_price and summary_cost_no_discount are nullable.
        final HashMap<String, TableInfo.Column> _columnsTariff = new HashMap<String, TableInfo.Column>(31);
        _columnsTariff.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("tariff_id", new TableInfo.Column("tariff_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("icon_mini", new TableInfo.Column("icon_mini", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("address_count", new TableInfo.Column("address_count", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("city_id", new TableInfo.Column("city_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("tariff_link", new TableInfo.Column("tariff_link", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("tariff_link_url", new TableInfo.Column("tariff_link_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("is_bonus", new TableInfo.Column("is_bonus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("client_types", new TableInfo.Column("client_types", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("client_companies", new TableInfo.Column("client_companies", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("client_can_offer_price", new TableInfo.Column("client_can_offer_price", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("car_class_id", new TableInfo.Column("car_class_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("tariff_group_id", new TableInfo.Column("tariff_group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("position_id", new TableInfo.Column("position_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("min_pre_order_time", new TableInfo.Column("min_pre_order_time", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("provider_id", new TableInfo.Column("provider_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("predv_price", new TableInfo.Column("predv_price", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("summary_cost_no_discount", new TableInfo.Column("summary_cost_no_discount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("is_fix", new TableInfo.Column("is_fix", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("for_shop", new TableInfo.Column("for_shop", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("delivery_calculation_type", new TableInfo.Column("delivery_calculation_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("require_prepayment", new TableInfo.Column("require_prepayment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("unit_price", new TableInfo.Column("unit_price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("unit_title", new TableInfo.Column("unit_title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("unit_name", new TableInfo.Column("unit_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariff.put("is_selected", new TableInfo.Column("is_selected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTariff = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTariff = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTariff = new TableInfo("tariff", _columnsTariff, _foreignKeysTariff, _indicesTariff);
        final TableInfo _existingTariff = TableInfo.read(_db, "tariff");
        if (! _infoTariff.equals(_existingTariff)) {
          return new RoomOpenHelper.ValidationResult(false, "tariff(com.veltalix.demorestaurant.data.model.tariff.Tariff).\n"
                  + " Expected:\n" + _infoTariff + "\n"
                  + " Found:\n" + _existingTariff);
        }
        // tariff_options is expected with tariff_id as a NOT NULL INTEGER, and with the option
        // ids, price, logo, tariff_type and option_name nullable.
        final HashMap<String, TableInfo.Column> _columnsTariffOptions = new HashMap<String, TableInfo.Column>(11);
        _columnsTariffOptions.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariffOptions.put("option_id_primary", new TableInfo.Column("option_id_primary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariffOptions.put("option_id_secondary", new TableInfo.Column("option_id_secondary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariffOptions.put("price", new TableInfo.Column("price", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariffOptions.put("max_quantity", new TableInfo.Column("max_quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariffOptions.put("logo", new TableInfo.Column("logo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariffOptions.put("selected_count", new TableInfo.Column("selected_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariffOptions.put("tariff_type", new TableInfo.Column("tariff_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariffOptions.put("option_name", new TableInfo.Column("option_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariffOptions.put("tariff_id", new TableInfo.Column("tariff_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariffOptions.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTariffOptions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTariffOptions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTariffOptions = new TableInfo("tariff_options", _columnsTariffOptions, _foreignKeysTariffOptions, _indicesTariffOptions);
        final TableInfo _existingTariffOptions = TableInfo.read(_db, "tariff_options");
        if (! _infoTariffOptions.equals(_existingTariffOptions)) {
          return new RoomOpenHelper.ValidationResult(false, "tariff_options(com.veltalix.demorestaurant.data.model.tariff.TariffOption).\n"
                  + " Expected:\n" + _infoTariffOptions + "\n"
                  + " Found:\n" + _existingTariffOptions);
        }
        // tariff_group is expected with seven NOT NULL columns and no keys, so parent_id and
        // child_group are checked only as plain text columns.
        final HashMap<String, TableInfo.Column> _columnsTariffGroup = new HashMap<String, TableInfo.Column>(7);
        _columnsTariffGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariffGroup.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariffGroup.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariffGroup.put("logo", new TableInfo.Column("logo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariffGroup.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariffGroup.put("parent_id", new TableInfo.Column("parent_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTariffGroup.put("child_group", new TableInfo.Column("child_group", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTariffGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTariffGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTariffGroup = new TableInfo("tariff_group", _columnsTariffGroup, _foreignKeysTariffGroup, _indicesTariffGroup);
        final TableInfo _existingTariffGroup = TableInfo.read(_db, "tariff_group");
        if (! _infoTariffGroup.equals(_existingTariffGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "tariff_group(com.veltalix.demorestaurant.data.model.tariff.TariffGroup).\n"
                  + " Expected:\n" + _infoTariffGroup + "\n"
                  + " Found:\n" + _existingTariffGroup);
        }
        // trip is expected with car_id as its only nullable column and with the unique trip_id
        // index that its two child tables depend on.
        final HashMap<String, TableInfo.Column> _columnsTrip = new HashMap<String, TableInfo.Column>(14);
        _columnsTrip.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("trip_id", new TableInfo.Column("trip_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("trip_number", new TableInfo.Column("trip_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("departure_time", new TableInfo.Column("departure_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("total_count_of_seats", new TableInfo.Column("total_count_of_seats", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("status_id", new TableInfo.Column("status_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("car_id", new TableInfo.Column("car_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("car_name", new TableInfo.Column("car_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("car_gos_number", new TableInfo.Column("car_gos_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("car_color", new TableInfo.Column("car_color", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("car_photo", new TableInfo.Column("car_photo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("comment", new TableInfo.Column("comment", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("currency", new TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("occupied_seats", new TableInfo.Column("occupied_seats", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrip = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrip = new HashSet<TableInfo.Index>(1);
        _indicesTrip.add(new TableInfo.Index("index_trip_trip_id", true, Arrays.asList("trip_id"), Arrays.asList("ASC")));
        final TableInfo _infoTrip = new TableInfo("trip", _columnsTrip, _foreignKeysTrip, _indicesTrip);
        final TableInfo _existingTrip = TableInfo.read(_db, "trip");
        if (! _infoTrip.equals(_existingTrip)) {
          return new RoomOpenHelper.ValidationResult(false, "trip(com.veltalix.demorestaurant.data.model.trip.Trip).\n"
                  + " Expected:\n" + _infoTrip + "\n"
                  + " Found:\n" + _existingTrip);
        }
        // The trip_point foreign key is listed as child column trip to parent column trip_id of
        // table trip. The non-unique index on trip, with the flag set to false, is expected as
        // well.
        final HashMap<String, TableInfo.Column> _columnsTripPoint = new HashMap<String, TableInfo.Column>(17);
        _columnsTripPoint.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripPoint.put("point_id", new TableInfo.Column("point_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripPoint.put("trip", new TableInfo.Column("trip", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripPoint.put("position_id", new TableInfo.Column("position_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripPoint.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripPoint.put("city", new TableInfo.Column("city", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripPoint.put("city_id", new TableInfo.Column("city_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripPoint.put("street", new TableInfo.Column("street", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripPoint.put("house", new TableInfo.Column("house", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripPoint.put("housing", new TableInfo.Column("housing", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripPoint.put("porch", new TableInfo.Column("porch", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripPoint.put("apt", new TableInfo.Column("apt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripPoint.put("lat", new TableInfo.Column("lat", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripPoint.put("lon", new TableInfo.Column("lon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripPoint.put("comment", new TableInfo.Column("comment", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripPoint.put("arrival", new TableInfo.Column("arrival", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripPoint.put("departure", new TableInfo.Column("departure", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTripPoint = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTripPoint.add(new TableInfo.ForeignKey("trip", "CASCADE", "NO ACTION", Arrays.asList("trip"), Arrays.asList("trip_id")));
        final HashSet<TableInfo.Index> _indicesTripPoint = new HashSet<TableInfo.Index>(1);
        _indicesTripPoint.add(new TableInfo.Index("index_trip_point_trip", false, Arrays.asList("trip"), Arrays.asList("ASC")));
        final TableInfo _infoTripPoint = new TableInfo("trip_point", _columnsTripPoint, _foreignKeysTripPoint, _indicesTripPoint);
        final TableInfo _existingTripPoint = TableInfo.read(_db, "trip_point");
        if (! _infoTripPoint.equals(_existingTripPoint)) {
          return new RoomOpenHelper.ValidationResult(false, "trip_point(com.veltalix.demorestaurant.data.model.trip.TripPoint).\n"
                  + " Expected:\n" + _infoTripPoint + "\n"
                  + " Found:\n" + _existingTripPoint);
        }
        // trip_segment is expected with the same foreign key and non-unique index pattern as
        // trip_point, and with point_start and point_end nullable.
        final HashMap<String, TableInfo.Column> _columnsTripSegment = new HashMap<String, TableInfo.Column>(9);
        _columnsTripSegment.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripSegment.put("trip", new TableInfo.Column("trip", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripSegment.put("segment_id", new TableInfo.Column("segment_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripSegment.put("point_start", new TableInfo.Column("point_start", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripSegment.put("point_end", new TableInfo.Column("point_end", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripSegment.put("segment_cost", new TableInfo.Column("segment_cost", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripSegment.put("busy_seats", new TableInfo.Column("busy_seats", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripSegment.put("label_start", new TableInfo.Column("label_start", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripSegment.put("label_end", new TableInfo.Column("label_end", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTripSegment = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTripSegment.add(new TableInfo.ForeignKey("trip", "CASCADE", "NO ACTION", Arrays.asList("trip"), Arrays.asList("trip_id")));
        final HashSet<TableInfo.Index> _indicesTripSegment = new HashSet<TableInfo.Index>(1);
        _indicesTripSegment.add(new TableInfo.Index("index_trip_segment_trip", false, Arrays.asList("trip"), Arrays.asList("ASC")));
        final TableInfo _infoTripSegment = new TableInfo("trip_segment", _columnsTripSegment, _foreignKeysTripSegment, _indicesTripSegment);
        final TableInfo _existingTripSegment = TableInfo.read(_db, "trip_segment");
        if (! _infoTripSegment.equals(_existingTripSegment)) {
          return new RoomOpenHelper.ValidationResult(false, "trip_segment(com.veltalix.demorestaurant.data.model.trip.Segment).\n"
                  + " Expected:\n" + _infoTripSegment + "\n"
                  + " Found:\n" + _existingTripSegment);
        }
        // app_config has just two expected columns, and both must be present and NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsAppConfig = new HashMap<String, TableInfo.Column>(2);
        _columnsAppConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("type_screen", new TableInfo.Column("type_screen", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppConfig = new TableInfo("app_config", _columnsAppConfig, _foreignKeysAppConfig, _indicesAppConfig);
        final TableInfo _existingAppConfig = TableInfo.read(_db, "app_config");
        if (! _infoAppConfig.equals(_existingAppConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "app_config(com.veltalix.demorestaurant.data.model.tenant.config.ScreenConfig).\n"
                  + " Expected:\n" + _infoAppConfig + "\n"
                  + " Found:\n" + _existingAppConfig);
        }
        // app_config_block is expected with type and view nullable and with no foreign key to
        // app_config.
        final HashMap<String, TableInfo.Column> _columnsAppConfigBlock = new HashMap<String, TableInfo.Column>(5);
        _columnsAppConfigBlock.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigBlock.put("config_id", new TableInfo.Column("config_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigBlock.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigBlock.put("view", new TableInfo.Column("view", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigBlock.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppConfigBlock = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppConfigBlock = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppConfigBlock = new TableInfo("app_config_block", _columnsAppConfigBlock, _foreignKeysAppConfigBlock, _indicesAppConfigBlock);
        final TableInfo _existingAppConfigBlock = TableInfo.read(_db, "app_config_block");
        if (! _infoAppConfigBlock.equals(_existingAppConfigBlock)) {
          return new RoomOpenHelper.ValidationResult(false, "app_config_block(com.veltalix.demorestaurant.data.model.tenant.config.ScreenBlock).\n"
                  + " Expected:\n" + _infoAppConfigBlock + "\n"
                  + " Found:\n" + _existingAppConfigBlock);
        }
        // app_config_city is expected with tariff_id and provider_id nullable and with no keys or
        // indexes.
        final HashMap<String, TableInfo.Column> _columnsAppConfigCity = new HashMap<String, TableInfo.Column>(7);
        _columnsAppConfigCity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigCity.put("config_id", new TableInfo.Column("config_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigCity.put("city_id", new TableInfo.Column("city_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigCity.put("tariff_id", new TableInfo.Column("tariff_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigCity.put("tariff_name", new TableInfo.Column("tariff_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigCity.put("provider_id", new TableInfo.Column("provider_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfigCity.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppConfigCity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppConfigCity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppConfigCity = new TableInfo("app_config_city", _columnsAppConfigCity, _foreignKeysAppConfigCity, _indicesAppConfigCity);
        final TableInfo _existingAppConfigCity = TableInfo.read(_db, "app_config_city");
        if (! _infoAppConfigCity.equals(_existingAppConfigCity)) {
          return new RoomOpenHelper.ValidationResult(false, "app_config_city(com.veltalix.demorestaurant.data.model.tenant.config.ScreenCity).\n"
                  + " Expected:\n" + _infoAppConfigCity + "\n"
                  + " Found:\n" + _existingAppConfigCity);
        }
        // shop_news is expected with nine NOT NULL columns, including date as TEXT.
        final HashMap<String, TableInfo.Column> _columnsShopNews = new HashMap<String, TableInfo.Column>(9);
        _columnsShopNews.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopNews.put("news_id", new TableInfo.Column("news_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopNews.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopNews.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopNews.put("logo", new TableInfo.Column("logo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopNews.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopNews.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopNews.put("is_fake", new TableInfo.Column("is_fake", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopNews.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShopNews = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShopNews = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShopNews = new TableInfo("shop_news", _columnsShopNews, _foreignKeysShopNews, _indicesShopNews);
        final TableInfo _existingShopNews = TableInfo.read(_db, "shop_news");
        if (! _infoShopNews.equals(_existingShopNews)) {
          return new RoomOpenHelper.ValidationResult(false, "shop_news(com.veltalix.demorestaurant.data.model.shop.News).\n"
                  + " Expected:\n" + _infoShopNews + "\n"
                  + " Found:\n" + _existingShopNews);
        }
        // Reached only when all 37 tables match. The null message marks success, and Room goes on
        // with the open.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Left empty, so no extra step runs after migrations beyond what RoomOpenHelper itself does.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "db5a7b909f009d993d218ab47274051f", "8e994d776b84147eff8fea67798a0016");
    // The SQLite configuration carries the application context and the file name from the
    // builder's DatabaseConfiguration. A null name asks SupportSQLiteOpenHelper for an in-memory
    // database, in which case nothing is kept between process runs.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory supplied through the builder creates the helper. Creating it does not open the
    // file; opening happens on the first getWritableDatabase or getReadableDatabase call, which is
    // when the callback above runs.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * The InvalidationTracker watches the tables named in its list and notifies registered observers
   * when any of them changes. The list must name the same tables as createAllTables; a table
   * missing here would still store data, but its observers would never hear about writes. The
   * empty maps mean there are no full-text shadow tables and no views.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "product_additive","address","bonus_data","car_model","shop_cart","shop_promo_info","city","city_contact","country","orders","order_time_interval","passengers","payment","profile","product","product_images","product_type","product_property","shop_remainders","property","property_type","shop_provider","shop_provider_address","shop_provider_address_polygon","referral_code","shop_section","shop_specialization","tariff","tariff_options","tariff_group","trip","trip_point","trip_segment","app_config","app_config_block","app_config_city","shop_news");
  }

  /**
   * Deletes every row from all 37 data tables in one transaction while keeping the schema and
   * room_master_table. assertNotMainThread throws on the main thread unless main-thread queries
   * were allowed on the builder. Foreign keys are relaxed first so the delete order does not
   * matter. After the commit, the write-ahead log is checkpointed and the file is vacuumed to
   * return the freed space.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // The writable database opens the file through the helper if it is not open yet, so onOpen may
    // run here first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      // defer_foreign_keys postpones foreign key checks until commit and resets itself when the
      // transaction ends. By commit every table is empty, so no violation remains, whatever the
      // order of the deletes below.
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Deletes follow table creation order, which removes some parents before their children,
      // such as shop_cart before shop_promo_info; with foreign keys deferred or off, this order
      // causes no failure. A DELETE without WHERE empties the table but does not reset the
      // AUTOINCREMENT counters in sqlite_sequence, so new rows continue numbering after the
      // highest id ever used.
      _db.execSQL("DELETE FROM `product_additive`");
      _db.execSQL("DELETE FROM `address`");
      _db.execSQL("DELETE FROM `bonus_data`");
      _db.execSQL("DELETE FROM `car_model`");
      _db.execSQL("DELETE FROM `shop_cart`");
      _db.execSQL("DELETE FROM `shop_promo_info`");
      _db.execSQL("DELETE FROM `city`");
      _db.execSQL("DELETE FROM `city_contact`");
      _db.execSQL("DELETE FROM `country`");
      _db.execSQL("DELETE FROM `orders`");
      _db.execSQL("DELETE FROM `order_time_interval`");
      _db.execSQL("DELETE FROM `passengers`");
      _db.execSQL("DELETE FROM `payment`");
      _db.execSQL("DELETE FROM `profile`");
      _db.execSQL("DELETE FROM `product`");
      _db.execSQL("DELETE FROM `product_images`");
      _db.execSQL("DELETE FROM `product_type`");
      _db.execSQL("DELETE FROM `product_property`");
      _db.execSQL("DELETE FROM `shop_remainders`");
      _db.execSQL("DELETE FROM `property`");
      _db.execSQL("DELETE FROM `property_type`");
      _db.execSQL("DELETE FROM `shop_provider`");
      _db.execSQL("DELETE FROM `shop_provider_address`");
      _db.execSQL("DELETE FROM `shop_provider_address_polygon`");
      _db.execSQL("DELETE FROM `referral_code`");
      _db.execSQL("DELETE FROM `shop_section`");
      _db.execSQL("DELETE FROM `shop_specialization`");
      _db.execSQL("DELETE FROM `tariff`");
      _db.execSQL("DELETE FROM `tariff_options`");
      _db.execSQL("DELETE FROM `tariff_group`");
      _db.execSQL("DELETE FROM `trip`");
      _db.execSQL("DELETE FROM `trip_point`");
      _db.execSQL("DELETE FROM `trip_segment`");
      _db.execSQL("DELETE FROM `app_config`");
      _db.execSQL("DELETE FROM `app_config_block`");
      _db.execSQL("DELETE FROM `app_config_city`");
      _db.execSQL("DELETE FROM `shop_news`");
      // Marks the transaction for commit. If any DELETE throws, this line is skipped and
      // endTransaction in finally rolls everything back, leaving all tables as they were.
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs on both paths, committing or rolling back, and the restore and cleanup
      // steps after it run even when a delete failed.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full WAL checkpoint copies logged pages back into the main file before VACUUM. The
      // cursor returned by query is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it runs only when none is open. If a caller wrapped
      // clearAllTables in its own transaction, endTransaction above ends only the inner level,
      // inTransaction stays true and the vacuum is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports as required. Room
   * checks this against the converters supplied on the builder and fails when the database is
   * built if a required one is missing.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(OrderDao.class, OrderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProfileDao.class, ProfileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ShopDao.class, ShopDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TenantDao.class, TenantDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TripDao.class, TripDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * No auto-migration specs are required, so the builder needs none registered.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Returns an empty list, so no automatic migrations come from this class. Bringing an existing
   * file up to version 27 depends entirely on migrations passed to the builder or on destructive
   * fallback through dropAllTables.
   */
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  /**
   * Double-checked lazy creation. The first unsynchronized read returns an existing DAO without
   * locking. Only when that read finds null does the thread lock on the database, check again and
   * build the DAO with this database instance, so two threads racing here still end up with one
   * OrderDao_Impl.
   */
  @Override
  public OrderDao getOrderDao() {
    if (_orderDao != null) {
      return _orderDao;
    } else {
      synchronized(this) {
        // The second null check inside the lock covers the case where another thread built the DAO
        // between the first check and taking the lock. Without it, a second instance would replace
        // the first.
        if(_orderDao == null) {
          _orderDao = new OrderDao_Impl(this);
        }
        return _orderDao;
      }
    }
  }

  /**
   * Same double-checked pattern as getOrderDao. It locks on the same database object, so the DAO
   * getters wait on each other only while a DAO is first being created.
   */
  @Override
  public ProfileDao getProfileDao() {
    if (_profileDao != null) {
      return _profileDao;
    } else {
      synchronized(this) {
        if(_profileDao == null) {
          _profileDao = new ProfileDao_Impl(this);
        }
        return _profileDao;
      }
    }
  }

  /**
   * Same double-checked pattern, creating ShopDao_Impl at most once per database instance.
   */
  @Override
  public ShopDao getShopDao() {
    if (_shopDao != null) {
      return _shopDao;
    } else {
      synchronized(this) {
        if(_shopDao == null) {
          _shopDao = new ShopDao_Impl(this);
        }
        return _shopDao;
      }
    }
  }

  /**
   * Same double-checked pattern, creating TenantDao_Impl at most once per database instance.
   */
  @Override
  public TenantDao getTenantDao() {
    if (_tenantDao != null) {
      return _tenantDao;
    } else {
      synchronized(this) {
        if(_tenantDao == null) {
          _tenantDao = new TenantDao_Impl(this);
        }
        return _tenantDao;
      }
    }
  }

  /**
   * Same double-checked pattern, creating TripDao_Impl at most once per database instance.
   */
  @Override
  public TripDao getTripDao() {
    if (_tripDao != null) {
      return _tripDao;
    } else {
      synchronized(this) {
        if(_tripDao == null) {
          _tripDao = new TripDao_Impl(this);
        }
        return _tripDao;
      }
    }
  }
}
