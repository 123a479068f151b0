package com.veltalix.demorestaurant.data.const_

/**
 * The compiler reads an object's members in order, so each array or joined string stands after
 * the constants it uses.
 */
object BusinessConstants {
    const val PAYMENT_PERSONAL = "PERSONAL_ACCOUNT"

    const val PAYMENT_CORPORATION = "CORP_BALANCE"

    const val PAYMENT_BONUS = "BONUS"

    const val PAYMENT_CASH = "CASH"

    const val PAYMENT_NOCASH = "NO_CASH"

    const val PAYMENT_CARD = "CARD"

    const val PAYMENT_CARD_TERMINAL = "CARD_TERMINAL"

    const val PAYMENT_CARD_TERMINAL_ON_RECEIVE = "CARD_TERMINAL_ON_RECEIVE"

    // Добавление временной карты
    const val PAYMENT_TEMP_ADD_CARD = "TEMP_ADD_CARD"

    // Привязка карты при создании заказа
    const val PAYMENT_TEMP_CARD_BINDING_ON_CREATION = "TEMP_CARD_BINDING_ON_CREATION"

    // Не определен
    const val PAYMENT_INDEFINED = "INDEFINED"

    // Служебные (фиктивные) типы оплаты
    val PAYMENT_FAKE_ARRAY = arrayOf(PAYMENT_INDEFINED, PAYMENT_TEMP_ADD_CARD, PAYMENT_TEMP_CARD_BINDING_ON_CREATION)

    /**
     * Card, corporate balance and personal account count as cashless; cash, bonus and terminal
     * payments are not in this list.
     */
    val PAYMENT_CASHLESS_ARRAY = arrayOf(PAYMENT_CARD, PAYMENT_CORPORATION, PAYMENT_PERSONAL) //Типы платежей - безналичные


    // Коды статусов назначения
    const val STATUS_CODE_ASSIGNED_SOFT = "113"

    /**
     * Together with STATUS_CODE_ASSIGNED_SOFT this forms STATUS_CODE_ASSIGNED_ARRAY, so a new
     * assignment code has to be added there too.
     */
    const val STATUS_CODE_ASSIGNED_HARD = "114"

    //заказ заморожен
    const val STATUS_CODE_ORDER_FROZEN = "108"

    //ожидание оплаты
    const val STATUS_CODE_WAITING_PAYMENT = "110"

    //новый заказ
    const val STATUS_CODE_NEW = "1"

    // сейчас выполняется
    const val STATUS_CODE_EXECUTING = "36"

    //выполнен
    const val STATUS_CODE_COMPLETED = "37"

    //выполнен, не оплачен
    const val STATUS_CODE_COMPLETED_NOT_PAID = "38"

    //устарел
    const val STATUS_CODE_OUTDATED = "52"

    //отказ
    const val STATUS_CODE_REJECTED = "120"

    //Коды статусов назначения
    val STATUS_CODE_ASSIGNED_ARRAY = arrayOf(STATUS_CODE_ASSIGNED_SOFT, STATUS_CODE_ASSIGNED_HARD)

    // Статусы заказов
    // Временный
    const val STATUS_TEMP = "temp"

    // Пустой
    const val STATUS_EMPTY = "empty"

    //новый заказ
    const val STATUS_NEW = "new"

    // сейчас выполняется
    const val STATUS_EXECUTING = "executing"

    //выполнен
    const val STATUS_COMPLETED = "completed"

    //отказ
    const val STATUS_REJECTED = "rejected"

    //Предзаказ
    const val STATUS_PRE = "pre_order"

    //Машина назначена
    const val STATUS_ASSIGNED = "car_assigned"

    //Машина на месте
    const val STATUS_AT_PLACE = "car_at_place"

    // Здесь просто все возможные статусы одной строкой
    const val STR_STATUSES_ALL = "$STATUS_COMPLETED,$STATUS_EXECUTING,$STATUS_PRE,$STATUS_REJECTED,$STATUS_ASSIGNED,$STATUS_AT_PLACE,$STATUS_NEW"

    // Все текущие статусы
    const val STR_STATUSES_EXECUTING = "$STATUS_EXECUTING,$STATUS_PRE,$STATUS_ASSIGNED,$STATUS_AT_PLACE,$STATUS_NEW"

    // Все статусы без предзаказов
    const val STR_STATUSES_WITHOUT_PRE = "$STATUS_COMPLETED,$STATUS_EXECUTING,$STATUS_REJECTED,$STATUS_ASSIGNED,$STATUS_AT_PLACE,$STATUS_NEW"

    //Статусы выполняющегося заказа
    val STATUSES_EXECUTING = arrayOf(STATUS_NEW, STATUS_ASSIGNED, STATUS_AT_PLACE, STATUS_EXECUTING)

    //Все статусы с назначенной машиной
    val STATUSES_EXECUTING_WITH_DRIVER = arrayOf(STATUS_ASSIGNED, STATUS_AT_PLACE, STATUS_EXECUTING)

    /**
     * Holds the same statuses as STATUSES_EXECUTING_WITH_DRIVER, kept separate so that call
     * availability can change on its own.
     */
    val STATUS_GROUP_ATS_AVAILABLE_ARRAY = arrayOf(STATUS_ASSIGNED, STATUS_AT_PLACE, STATUS_EXECUTING) //Статусы, при которых доступен звонок через АТС

    /**
     * The delivery type values are joined with commas in STR_DELIVERY_TYPES_ALL and
     * STR_DELIVERY_TYPES_SELF, so renaming one changes those strings as well.
     */
    const val DELIVERY_TYPE_DELIVERY = "delivery" //Доставка

    const val DELIVERY_TYPE_INSIDE = "inside" //В заведении

    const val DELIVERY_TYPE_PICKUP = "pickup" //Самовывоз

    // Типы доставки (строка всех ключей)
    const val STR_DELIVERY_TYPES_ALL = "$DELIVERY_TYPE_DELIVERY,$DELIVERY_TYPE_INSIDE,$DELIVERY_TYPE_PICKUP"

    // Типы доставки (строка только самовывоз)
    const val STR_DELIVERY_TYPES_SELF = "$DELIVERY_TYPE_PICKUP"

    // Типы заказа
    const val ORDER_TYPE_TAXI = "TAXI" //такси
    const val ORDER_TYPE_TAXI_OFFERED = "TAXI_OFFERED" //такси заказ
    /**
     * Order types are upper case, while statuses and delivery types are lower case; compare them
     * with exact case.
     */
    const val ORDER_TYPE_SHOP = "SHOP" //доставка еды
    const val ORDER_TYPE_TRIP = "TRIP" //межгород
    const val ORDER_TYPE_BOAT = "BOAT" //лодки

    // Статусы вкладок заказов
    val STATUSES_FINISHED = arrayOf(STATUS_COMPLETED, STATUS_REJECTED)
    /**
     * Unlike STATUSES_EXECUTING, this includes new, completed, rejected and pre-order, so new is
     * in both groups.
     */
    val STATUSES_NOT_EXECUTING_BUT_ON_SERVER = arrayOf(STATUS_NEW, STATUS_COMPLETED, STATUS_REJECTED, STATUS_PRE)

    //Тип счета. Для корпоративный счетов и обычных
    const val CLIENT_TYPE_BASE = "base"
    const val CLIENT_TYPE_COMPANY = "company"

    // Типы адресов
    const val ADDRESS_TYPE_HOUSE = "house" //Дом
    const val ADDRESS_TYPE_PUBLIC_PLACE = "public_place" //Публичное место

    // Контакты между клиентами и водителями, диспетчерами и пр.
    const val CONTACT_TYPE_DRIVER = "CALL_DRIVER"
    const val CONTACT_TYPE_OFFICE = "CALL_OFFICE"
    const val CONTACT_TYPE_DRIVER_BY_ATS = "CALL_DRIVER_BY_ATS"
    /**
     * The UNKNOWN contact types repeat their constant name as their value, unlike the CALL_ types.
     */
    const val CONTACT_TYPE_UNKNOWN_VIBER = "CONTACT_TYPE_UNKNOWN_VIBER"
    const val CONTACT_TYPE_UNKNOWN_TELEGRAM = "CONTACT_TYPE_UNKNOWN_TELEGRAM"
    const val CONTACT_TYPE_UNKNOWN_LINK = "CONTACT_TYPE_UNKNOWN_LINK"
    const val CONTACT_TYPE_UNKNOWN_WHATSAPP = "CONTACT_TYPE_UNKNOWN_WHATSAPP"
    /**
     * Only messenger contacts are writable; a plain link is left out.
     */
    val CONTACT_TYPE_WRITABLE = arrayOf(CONTACT_TYPE_UNKNOWN_WHATSAPP, CONTACT_TYPE_UNKNOWN_TELEGRAM, CONTACT_TYPE_UNKNOWN_VIBER)

    // Бейджи позиций
    const val BADGE_SPICY = "spicy" //острое
    const val BADGE_HALAL = "halal" //халяль
    /**
     * Has the same value "new" as STATUS_NEW, so a badge and a status must never be compared in
     * one set.
     */
    const val BADGE_NEW = "new" //новинка
    const val BADGE_POPULAR = "popular" //хит продаж
    const val BADGE_VEGETARIAN = "vegetarian" //вегетарианский
    const val CUTLERY = "cutlery" //приборы

    // Поля профиля
    const val PROFILE_FIELD_NAME = "name"
    const val PROFILE_FIELD_LASTNAME = "last_name"
    const val PROFILE_FIELD_EMAIL = "email"
    const val PROFILE_FIELD_BIRTHDAY = "birthday"
    const val PROFILE_FIELD_SEND_ORDER_REPORT = "send_order_report"
    const val PROFILE_FIELD_CLIENT_ID = "client_id"

    //Режимы первого экрана
    const val FIRST_SCREEN_VIEW_MODE_SECTIONS = "sections" //Секции
    const val FIRST_SCREEN_VIEW_MODE_AGGREGATOR = "aggregator" //Агрегатор
    const val FIRST_SCREEN_VIEW_MODE_CATALOG = "catalog" //Каталог

    const val FIRST_SCREEN_BLOCK_PROMO = "promo" //Блок с акциями
    const val FIRST_SCREEN_BLOCK_NEWS = "news" //Блок с новостями
    const val FIRST_SCREEN_BLOCK_STORIES = "stories" //Блок с историями

    //Опции первого экрана
    const val PREF_FIRST_SCREEN_SHOP = "shop" //Магазин
    const val PREF_FIRST_SCREEN_MAP = "map" //Такси

    /**
     * The tariff address modes range from one required address to exactly two points, from and to.
     */
    const val TARIFF_ADDRESS_ONE_REQUIRED = "one_required" //Для создания заказа нужен хотя бы один адрес

    const val TARIFF_ADDRESS_ONE_ONLY = "one_only" //Один адрес - только куда

    const val TARIFF_ADDRESS_TWO_POINTS = "two_points" //Два адреса - откуда, куда

    // Типы каталога поставщика
    const val PROVIDER_CATALOG_TYPE_CATALOG = "items" //Позиция

    const val PROVIDER_CATALOG_TYPE_SECTION = "section" //Раздел группировка позиции

    const val CATALOG_IMAGE_FORMAT_SQUARE = "square" //Квадратная картинка

    const val CATALOG_IMAGE_FORMAT_RECTANGLE = "rectangle" //Прямоугольная картинка

    // Тип поездки
    const val TRIP_TYPE_PASSENGER = "TYPE_PASSENGER" //Поездка

    const val TRIP_TYPE_CARGO = "TYPE_CARGO" //Доставка груза

    // Статусы предложения
    const val OFFER_STATUS_ACCEPT = "accept" //Принято

    const val OFFER_STATUS_REJECT = "reject" //Отклонено

    // Типы веб-страниц
    const val WEB_PAGE_TYPE_ABOUT = "ABOUT"

    const val WEB_PAGE_TYPE_ORDER_REPORT = "ORDER_REPORT"

    const val WEB_PAGE_TYPE_TENANT = "TENANT"

    const val WEB_PAGE_TYPE_BUILDER = "BUILDER"

    //Тип оплаты бонусами
    const val BONUS_PAYMENT_TYPE_BONUS = "BONUS"

    /**
     * BONUS_PAYMENT_TYPE_BONUS has the same value "BONUS" as PAYMENT_BONUS but belongs to a
     * separate field.
     */
    const val BONUS_PAYMENT_TYPE_PERCENT = "PERCENT"

    //Метод оплаты бонусами
    const val BONUS_PAYMENT_METHOD_FULL = "FULL" //Полная оплата

    const val BONUS_PAYMENT_METHOD_PARTIAL = "PARTIAL" //Частичная оплата



}
