package com.veltalix.demorestaurant;

/**
 * Compile-time feature switches and settings for this build; being static final constants,
 * changing one needs a rebuild.
 */
public class AppParams {
    // приложение для демо аккаунта
    public static final boolean IS_DEMO = true;

    public static final boolean isMmzMammoth = false;

    public static final boolean isTakeBoat = false;

    public static final boolean isTasi = false;

    // приложение для тестового тенанта
    public static final boolean isTestTenant = false;

    public static final boolean isZavolga = false;


    // идентификатор тенанта
    public static final String TENANT_ID = "YOUR_TENANT_ID";

    // app_id приложения
    public static final String APP_ID = "YOUR_APP_ID";


    // сервер API
    public static final String URL = "https://api.platform.example:8089";

    // адрес геосервиса
    public static final String GEO_URL = "https://geo.platform.example/v1";


    // ключ API
    public static final String API_KEY = "YOUR_API_KEY";


    // язык по умолчанию
    public static final String DEFAULT_LANG = "ru";


    // версия клиентского приложения
    public static final String CLIENT_VERSION = "2.2.8";


    // текущее местоположение
    public static final boolean SHOW_CURRENT_LOCATION_ICON = false;

    // отображать автомобиль
    public static final boolean WITH_SHOW_CAR = false;


    public static final boolean WITH_SHOW_POI = false;


    // предварительная стоимость при одном адресе
    public static final boolean ALLOW_PREDV_PRICE_WITH_ONE_ADDRESS = true;

    // выбор страны
    public static final boolean WITH_COUNTRY = true;

    // налог
    public final static double TAX = 0;


    // радиус поиска автомобилей
    public static final String CAR_RADIUS = "3000";


    // радиус поиска геолокации по координатам
    public static final String REVERSE_RADIUS = "0.2";

    // радиус поиска геолокации по строке
    public static final String AUTOCOMPLETE_RADIUS = "100";


    // бонусы 
    public static final boolean PAYMENT_WITH_BONUS = true;

    // корпоративный счёт
    public static final boolean PAYMENT_WITH_COMPANY = true;

    // баланс компании
    public static final boolean SHOW_COMPANY_BALANCE = false;

    // личный счёт
    public static final boolean PAYMENT_WITH_PERSONAL = false;

    // безнал с карты
    public static final boolean PAYMENT_WITH_CARDS = true;

    // отображать идентификатор клиента
    public static final boolean SHOWN_CLIENT_ID = false;

    // наличными
    public static final boolean PAYMENT_WITH_CASH = true;

    // безнал с терминала
    public static final boolean PAYMENT_WITH_CARD_TERMINAL = true;

    // разрешить пополнение личного счёта
    public static final boolean ALLOW_REFILL_PERSONAL_BALANCE = false;


    // радиус заказов
    public static final int ORDERS_RADIUS = 40;

    // выбор времени заказа
    public static final boolean USE_ORDER_TIME = false;

    // поле подъезда
    public static final boolean WITH_PORCH = false;

    // поле квартиры/офиса
    public static final boolean WITH_FLAT = false;

    // поле улицы
    public static final boolean WITH_STREET = false;

    // редактирование заказа
    public static final boolean USE_EDIT_ORDER = false;

    // поле комментария
    public static final boolean WITH_COMMENT = false;

    // детальная информация об адресе
    public static final boolean USE_ADDRESS_DETAIL = false;

    // звонки
    public static final boolean USE_CALLS = false;

    // звонок водителю через АТС
    public static final boolean CALL_DRIVER_BY_ATS = false;

    public static final boolean USE_MULTI_CALLCOST = false;

    // звонки в офис
    public static final boolean USE_CALLS_OFFICE = false;

    // звонки водителю
    public static final boolean USE_CALLS_DRIVER = false;


    // разрешить создавать заказ с одним адресом
    public static final boolean ORDER_WITH_ONE_ADDRESS = true;

    // не более одного адреса в заказе
    public final static boolean WITH_MAX_ONE_ADDRESS = true;

    // показывать смену пассажира
    public final static boolean USE_CHANGE_PASSENGER = false;


    public final static boolean WITH_SHOP_INTERVALS = false;


    // разрешить блокировать водителей
    public final static boolean ALLOW_BLOCK_DRIVER = true;


    // даблгис ключ
    public static final String GIS_API_KEY = "YOUR_2GIS_API_KEY";


    public final static boolean USE_OTHER_PANEL = false;


    // линия маршрута
    public final static boolean USE_ROUTE_LINE = false;


    public final static boolean USE_FILTER_MODEL = false;


    // ночной режим
    public final static boolean USE_NIGHT_MODE = false;


    public static final boolean USE_PROFILE_DATA = false;


    // календарь по умолчанию
    public static final int DEFAULT_CALENDAR = 0;

    // дефолтная тема
    public static final int DEFAULT_THEME = R.style.AppTheme1;


    // фото автомобиля
    public static final String CAR_PHOTO = "car_photo";

    // фото водителя
    public static final String DRIVER_PHOTO = "driver_photo";


    // дефолтная карта
    public static final int DEFAULT_MAP = 1;


    // дефолтная страна
    public static final String DEFAULT_COUNTRY = "RU";

    // отмена заказа после назначения
    public static final boolean IS_LET_REJECT_AFTER_ASSIGNED = false;


    public static final boolean FILL_SPLASH = false;

    // поиск
    public static final boolean USE_SEARCH = false;

    // форма курьера
    public static final boolean USE_COURIER_FORM = false;

    // отзывы для отменённых заказов
    public static final boolean USE_REVIEW_FOR_REJECTED = false;

    // блок отзывов
    public static final boolean USE_REVIEW_BLOCK = false;

    // подробный отзыв
    public static final boolean USE_REVIEW_DETAIL = true;


    // поддержка функционала использования выбора способа оплаты непосредственно с панели
    public static final boolean USE_PAYMENT_TYPE_IN_PANEL = false;

    // поддержка функционала скрытия тарифов не включённых в группу
    public static final boolean SHOW_TARIFFS_WITH_GROUP_ONLY = false;


    // поддержка пожеланий при оформлении заказа
    public static final boolean USE_WISHES = false;

    // выбор тарифа
    public static final boolean USE_CHOOSE_TARIFF = false;

    // поддержка купонов
    public static final boolean USE_COUPONS = true;

    // поддержка приглашений OR реферального кода
    public static final boolean USE_REFERRAL = true;

    // поддержка общественного транспорта
    public final static boolean USE_PUBLIC_TRANSPORT = false;

    // поддержка веб-приложений
    public static final boolean USE_WEB_APPLICATION = false;
    /**
     * Placeholder text; USE_WEB_APPLICATION is false, so these values only matter once it is
     * enabled.
     */
    public static final String WEB_APPLICATION_TITLE = "Отсутствует";
    public static final String WEB_APPLICATION_URL = "Отсутствует";

    public static final boolean USE_CALENDAR_EXTENSION = false;

    // метрики
    public final static boolean WITH_METRICS = false;

    /**
     * Relevant only when WITH_METRICS is true.
     */
    public final static String METRICS_KEY = "YOUR_METRICS_KEY";

    // аналитика
    public static final boolean WITH_ANALYTICS = true;


    // логирование запросов
    public static final boolean WITH_SHOW_REQUEST_LOGGING = true;

    // Intercom
    public static final boolean WITH_INTERCOM = false;


    // ключ Yandex.MapKit
    public final static String YANDEX_MAPKIT_KEY = "YOUR_YANDEX_MAPKIT_KEY";

    // отправитель push-уведомлений
    public static final String PUSH_SENDER_ID = "YOUR_PUSH_SENDER_ID";

    // время для подгрузки тарифов (6 часов)
    public static final long TIME_UPDATE_TARIFFS = (21600 * 1000);

    // возможность скрыть или отобразить кол-во в каталоге и в корзине
    public static final boolean SHOW_COUNT_CONTROLS_ON_CATALOG_AND_CART_SCREEN = true;

    // фото
    public static final boolean USE_PHOTO = true;

    // тип фото
    public static final String PHOTO_TYPE = DRIVER_PHOTO;


    /**
     * LANGUAGES and SUPPORT_LANG differ: "pl" appears only in SUPPORT_LANG, and the order is
     * different.
     */
    public static final String[] LANGUAGES = {
            "az",
            "sq",
            "en",
            "ky",
            "ru",
            "tr",
            "uz",
            "uk",
            "fi"
    };


    /**
     * DEFAULT_LANG "ru" is present in both language arrays.
     */
    public static final String[] SUPPORT_LANG = {
            "en", // английский
            "ru", // русский
            "uk", // украинский
            "az", // азербайджанский
            "fi", // финский
            "ky", // киргизский
            "pl", // польский
            "sq", // албанский
            "tr", // турецкий
            "uz", // узбекский
    };

    public static final int[] THEMES = {
            R.style.AppTheme1,
            R.style.AppTheme2,
            R.style.AppTheme3,
            R.style.AppTheme4,
            R.style.AppTheme5
    };


    public static final int[] CALENDARS = {
            0,
            1
    };


    public static final int[] ALL_MAPS = {
            1,
            2,
            3,
            4,
            5,
    };

    /**
     * Subset of ALL_MAPS offered here; DEFAULT_MAP is included so the default is always available.
     */
    public static final int[] MAPS = {
            DEFAULT_MAP,
            3,
    };
}
