/*
 * Stand-in for the app's shop API server (the endpoints its api clients call), used by the tests
 * and runnable alone: `main` serves http://127.0.0.1:8089 (or the port in args[0]) until killed.
 * State lives in memory; the catalogue comes from the class path resource /shop-catalogue.json.
 */
package com.ralrevik.stubs;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class ShopServer {

    static final String API_KEY = "stand-in-shop-api-key";
    static final String CLIENT_ID = "shop-android-client";
    static final String CLIENT_SECRET = "shop-android-secret";
    static final String INVALID_PROMO_CODE = "That promo code is not valid.";
    static final String SESSION_COOKIE = "_shop_session";
    static final String JSON = "application/json; charset=utf-8";
    static final Set<String> US_STATES = new HashSet<>(Arrays.asList(("AL AK AZ AR CA CO CT DE DC FL GA HI ID IL IN IA KS KY "
        + "LA ME MD MA MI MN MS MO MT NE NV NH NJ NM NY NC ND OH OK OR PA RI SC SD TN TX UT VT VA WA WV WI WY").split(" ")));
    static final Map<String, String> STREET_WORDS = new HashMap<>();
    static {
        String[] words = "street St avenue Ave road Rd drive Dr boulevard Blvd lane Ln court Ct place Pl apartment Apt suite Ste".split(" ");
        for (int i = 0; i < words.length; i += 2) {
            STREET_WORDS.put(words[i], words[i + 1]);
        }
    }
    static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .disableHtmlEscaping().create();
    private static byte[] sPlaceholderPng;

    private final HttpServer mServer;
    private final String mBase;
    private final Catalogue mCatalogue;
    private final Map<Integer, Product> mProducts = new LinkedHashMap<>();
    private final Map<Integer, Product> mProductsBySku = new HashMap<>();
    private final Map<Integer, List<Review>> mReviews = new HashMap<>();
    private final Map<String, Session> mSessions = new HashMap<>();
    private final Map<String, Token> mTokens = new HashMap<>();
    private final List<User> mUsers = new ArrayList<>();
    private final Map<String, User> mFacebookUsers = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private int mNextId = 1;

    public static void main(String[] args) throws IOException {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Shop API stand-in serving " + server.mBase);
    }

    /** Starts a server with fresh state on 127.0.0.1:port. */
    public static ShopServer start(int port) throws IOException {
        ShopServer server = new ShopServer(port);
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Stands for the warehouse shipping an order: it becomes "shipped" with the carrier's tracking number. */
    public void shipOrder(int orderId, String trackingNumber) {
        List<Owner> owners = new ArrayList<>();
        for (User user : mUsers) {
            owners.add(user.mOwner);
        }
        for (Session session : mSessions.values()) {
            owners.add(session.mOwner);
        }
        for (Owner owner : owners) {
            Order order = find(owner.mOrders, orderId);
            if (order != null) {
                order.state = "shipped";
                order.trackingNumber = trackingNumber;
                order.shippedAt = order.updatedAt = now();
            }
        }
    }

    private ShopServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        try (Reader reader = new InputStreamReader(ShopServer.class.getResourceAsStream("/shop-catalogue.json"), StandardCharsets.UTF_8)) {
            mCatalogue = GSON.fromJson(reader, Catalogue.class);
        }
        for (Product p : mCatalogue.products) {
            p.state = "sales";
            p.price = price(p.price.cents);
            if (p.discountedPrice != null) {
                p.discountedPrice = price(p.discountedPrice.cents);
            }
            p.bestImage = new Image();
            p.bestImage.six40 = mBase + "/images/products/" + p.id + "-1.png";
            p.bestImage.thumb = p.bestImage.six40;
            p.featuredImages = new ArrayList<>();
            for (int n = 1; n <= 3; n++) {
                FeaturedImage image = new FeaturedImage();
                image.id = p.id * 10 + n;
                image.urlSix40 = mBase + "/images/products/" + p.id + "-" + n + ".png";
                p.featuredImages.add(image);
            }
            for (Sku sku : p.skus) {
                sku.image = new SkuImage();
                sku.image.id = String.valueOf(sku.id);
                sku.image.thumb = mBase + "/images/skus/" + sku.id + ".png";
                mProductsBySku.put(sku.id, p);
            }
            for (int i = 0; i < p.productSections.size(); i++) {
                Section section = p.productSections.get(i);
                section.id = p.id * 10 + i + 1;
                section.productId = p.id;
                section.images = new SectionImages();
                section.images.shop = mBase + "/images/sections/" + section.id + ".png";
            }
            p.inventor.avatarThumb = mBase + "/images/inventors/" + p.id + ".png";
            mProducts.put(p.id, p);
            mReviews.put(p.id, new ArrayList<Review>());
        }
        mCatalogue.reviews.sort(Comparator.comparing((Review r) -> r.createdAt).reversed());
        for (Review r : mCatalogue.reviews) {
            r.id = nextId();
            r.user.avatarThumb = mBase + "/images/avatars/" + r.user.id + ".png";
            mReviews.get(r.commentableId).add(r);
            Product p = mProducts.get(r.commentableId);
            p.averageRating = (p.averageRating * p.reviewCount + r.ratingValue) / (p.reviewCount + 1);
            p.reviewCount++;
        }
        for (Product p : mProducts.values()) {
            p.averageRating = Math.round(p.averageRating * 10) / 10.0;
        }
        // With no executor set, the one dispatcher thread handles requests in turn: no locks needed.
        mServer.createContext("/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            send(exchange, 200, "image/png", placeholderPng());
            return;
        }
        if (path.equals("/terms") || path.equals("/submit-invention")) {
            String title = path.equals("/terms") ? "Terms and Conditions" : "Submit an Invention";
            String text = path.equals("/terms") ? "Buying from the shop means you accept these terms: prices are in US dollars, "
                + "orders ship to US addresses and unused items may be returned within 30 days."
                : "Have an idea? Describe it, sketch it and send it in; the community votes on every submission.";
            String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        int status = 200;
        Object answer;
        try {
            if (!("Token token=\"" + API_KEY + "\"").equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                throw new Fail(401, map("error", "unauthorized"));
            }
            answer = route(new Call(exchange));
        } catch (Fail f) {
            status = f.mStatus;
            answer = f.mBody;
        } catch (JsonParseException e) {
            status = 400;
            answer = map("error", "malformed JSON");
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = map("error", String.valueOf(e));
        }
        send(exchange, status, JSON, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Object route(Call c) {
        String path = c.mExchange.getRequestURI().getPath();
        int id = 0;
        for (String part : path.split("/")) {
            if (part.matches("\\d+")) {
                id = toInt(part, 0);
            }
        }
        switch (c.mExchange.getRequestMethod() + " " + path.replaceAll("/\\d+(?=/|$)", "/#")) {
            case "GET /api/v2/collections":
                return data(page(c, mCatalogue.collections));
            case "GET /api/v2/collections/#/products":
                return data(page(c, collectionProducts(c, id)));
            case "GET /api/v2/products":
                return data(page(c, products(c)));
            case "GET /api/v2/products/#":
                return data(product(id));
            case "GET /api/v2/products/#/reviews":
                product(id);
                for (Review r : mReviews.get(id)) {
                    r.authoredAgo = ago(r.createdAt);
                }
                return data(page(c, mReviews.get(id)));
            case "GET /api/v2/cart_items":
                return data(c.mSession.mItems);
            case "POST /api/v2/cart_items":
                return data(addItem(c, c.body(CartItem.class)));
            case "PUT /api/v2/cart_items/#":
                return data(updateItem(c, id, c.body(CartItem.class)));
            case "DELETE /api/v2/cart_items/#":
                // By id in any session: the app's Reset cart drops its cookies before its service deletes the items.
                for (Session session : mSessions.values()) {
                    if (session.mItems.remove(find(session.mItems, id))) {
                        return map("success", true);
                    }
                }
                throw new Fail(404, map("error", "not found"));
            case "GET /api/v2/shipping_options":
                return data(shippingOptions(c));
            case "GET /api/v2/cart_items/estimate":
                return data(estimate(c, false).estimate);
            case "GET /api/v2/cart_items/validate_discount_code_and_estimate":
                return data(estimate(c, true));
            case "POST /api/v2/orders":
                return data(placeOrder(c, c.body(OrderRequest.class)));
            case "GET /api/v2/orders":
                List<Order> orders = new ArrayList<>(c.signedInUser().mOwner.mOrders);
                Collections.reverse(orders);
                return data(orders);
            case "GET /api/v2/addresses":
                return data(c.owner().mAddresses);
            case "POST /api/v2/addresses/validate":
                return data(validateAddress(c.body(Address.class)));
            case "POST /api/v2/addresses":
                return data(createAddress(c, c.body(Address.class)));
            case "GET /api/v2/payment_profiles":
                return data(c.owner().mPaymentProfiles);
            case "POST /api/v2/payment_profiles":
                return data(addPaymentProfile(c, c.body(PaymentProfileRequest.class)));
            case "POST /api/v2/users":
                return data(register(c.body(UserRequest.class)));
            case "POST /oauth/token":
                return logIn(c.body(Credentials.class));
            case "DELETE /api/v2/users/logout":
                c.signedInUser();
                mTokens.remove(c.mToken);
                return map("success", true);
            case "GET /api/v2/users/me":
                return data(me(c.signedInUser()));
            case "POST /forgot_password":
                return forgotPassword(c.body(Credentials.class));
            case "POST /facebook/exchange_tokens":
                return exchangeFacebookToken(c.body(Credentials.class));
            default:
                throw new Fail(404, map("error", "not found"));
        }
    }

    // Catalogue

    private List<Product> products(Call c) {
        String category = c.query("category");
        String state = c.query("state");
        boolean appEnabledOnly = "1".equals(c.query("app_enabled")) || "true".equals(c.query("app_enabled"));
        List<Product> products = new ArrayList<>();
        for (Product p : mProducts.values()) {
            if ((category == null || category.equals("all") || category.equals(p.category))
                && (state == null || state.equals(p.state)) && (!appEnabledOnly || p.appEnabled)) {
                products.add(p);
            }
        }
        return products;
    }

    private List<Product> collectionProducts(Call c, int id) {
        String state = c.query("state");
        for (ProductCollection collection : mCatalogue.collections) {
            if (collection.id == id) {
                List<Product> products = new ArrayList<>();
                for (int productId : collection.productIds) {
                    Product p = mProducts.get(productId);
                    if (state == null || state.equals(p.state)) {
                        products.add(p);
                    }
                }
                return products;
            }
        }
        throw new Fail(404, map("error", "not found"));
    }

    private Product product(int id) {
        Product p = mProducts.get(id);
        if (p == null) {
            throw new Fail(404, map("error", "not found"));
        }
        return p;
    }

    private static <T> List<T> page(Call c, List<T> all) {
        int page = Math.max(1, c.queryInt("page", 1));
        int perPage = Math.min(100, Math.max(1, c.queryInt("per_page", 20)));
        long from = (long) (page - 1) * perPage;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + perPage)));
    }

    // Cart

    private CartItem addItem(Call c, CartItem body) {
        Product p = mProductsBySku.get(body.skuId);
        if (p == null || (body.productId != 0 && body.productId != p.id)) {
            throw unprocessable("That item is not available.");
        }
        if (body.quantity < 1) {
            throw unprocessable("Quantity must be at least 1.");
        }
        CartItem item = null;
        for (CartItem existing : c.mSession.mItems) {
            if (existing.skuId == body.skuId) {
                item = existing;
            }
        }
        if (item == null) {
            item = new CartItem();
            item.id = nextId();
            item.skuId = body.skuId;
            item.productId = p.id;
            item.product = p;
            for (Sku sku : p.skus) {
                if (sku.id == body.skuId) {
                    item.sku = sku;
                }
            }
            item.unitPriceCents = (p.discountedPrice != null ? p.discountedPrice : p.price).cents;
            item.unitPriceCurrency = "USD";
            item.createdAt = now();
            c.mSession.mItems.add(item);
        }
        item.quantity += body.quantity;
        item.updatedAt = now();
        return item;
    }

    private CartItem updateItem(Call c, int id, CartItem body) {
        CartItem item = cartItem(c, id);
        if (body.quantity < 1) {
            throw unprocessable("Quantity must be at least 1.");
        }
        item.quantity = body.quantity;
        item.updatedAt = now();
        return item;
    }

    private static CartItem cartItem(Call c, int id) {
        CartItem item = find(c.mSession.mItems, id);
        if (item == null) {
            throw new Fail(404, map("error", "not found"));
        }
        return item;
    }

    /** The caller's cart items named by a comma-joined id list; none or a stranger's: 422. */
    private static List<CartItem> cartItems(Call c, String ids) {
        List<CartItem> items = new ArrayList<>();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            CartItem item = find(c.mSession.mItems, toInt(id, 0));
            if (item == null) {
                throw unprocessable("Those items are not in your cart.");
            }
            if (!items.contains(item)) {
                items.add(item);
            }
        }
        if (items.isEmpty()) {
            throw unprocessable("Your cart is empty.");
        }
        return items;
    }

    private static Address address(Call c, int id) {
        Address address = find(c.owner().mAddresses, id);
        if (address == null) {
            throw unprocessable("Please choose one of your addresses.");
        }
        return address;
    }

    private List<ShippingQuote> shippingOptions(Call c) {
        address(c, c.queryInt("address_id", 0));
        List<CartItem> items = cartItems(c, c.query("cart_item_ids"));
        List<ShippingQuote> quotes = new ArrayList<>();
        for (ShippingOption option : mCatalogue.shippingOptions) {
            ShippingQuote quote = new ShippingQuote();
            quote.id = option.id;
            quote.name = option.name;
            quote.description = option.description;
            quote.priceForCart = price(shippingCents(option, items));
            quote.isFree = quote.priceForCart.cents == 0;
            quotes.add(quote);
        }
        return quotes;
    }

    /** Free over the option's threshold (items at cart price), else its price plus a charge per further item. */
    private static int shippingCents(ShippingOption option, List<CartItem> items) {
        int cents = 0;
        int count = 0;
        for (CartItem item : items) {
            cents += item.unitPriceCents * item.quantity;
            count += item.quantity;
        }
        if (option.freeOverCents != null && cents >= option.freeOverCents) {
            return 0;
        }
        return option.priceCents + (count - 1) * option.extraItemCents;
    }

    private ShippingOption shippingOption(int id) {
        for (ShippingOption option : mCatalogue.shippingOptions) {
            if (option.id == id) {
                return option;
            }
        }
        throw unprocessable("Please choose a shipping method.");
    }

    /** The promotion of a code (any case); a blank code gives null unless one is required. */
    private Promotion promotion(String code, boolean required) {
        if (!isBlank(code)) {
            for (Promotion promotion : mCatalogue.promoCodes) {
                if (promotion.code.equalsIgnoreCase(code.trim())) {
                    return promotion;
                }
            }
        }
        if (required || !isBlank(code)) {
            throw unprocessable(INVALID_PROMO_CODE);
        }
        return null;
    }

    /** Estimates the request's items; the session keeps the code for the order that follows. */
    private EstimateWithPromotion estimate(Call c, boolean codeRequired) {
        Address address = address(c, c.queryInt("address_id", 0));
        List<CartItem> items = cartItems(c, c.query("cart_item_ids"));
        ShippingOption option = shippingOption(c.queryInt("shipping_option_id", 0));
        EstimateWithPromotion answer = new EstimateWithPromotion();
        answer.promotion = promotion(c.query("discount_code"), codeRequired);
        answer.estimate = estimate(address, items, option, answer.promotion);
        c.mSession.mDiscountCode = answer.promotion == null ? null : answer.promotion.code;
        return answer;
    }

    /**
     * sub_total_original prices the items at list price; sub_total_savings (absent when nothing is
     * saved) holds the products' discounts plus the promotion's, so original - savings = sub_total.
     */
    private Estimate estimate(Address address, List<CartItem> items, ShippingOption option, Promotion promotion) {
        int listCents = 0;
        int cartCents = 0;
        int count = 0;
        for (CartItem item : items) {
            listCents += item.product.price.cents * item.quantity;
            cartCents += item.unitPriceCents * item.quantity;
            count += item.quantity;
        }
        int promotionCents = 0;
        if (promotion != null) {
            promotionCents = promotion.percentOff > 0 ? (cartCents * promotion.percentOff + 50) / 100 : Math.min(cartCents, promotion.amountOffCents);
        }
        int subTotal = cartCents - promotionCents;
        int shipping = shippingCents(option, items);
        Double rate = mCatalogue.taxRates.get(address.state);
        int tax = rate == null ? 0 : (int) Math.round(subTotal * rate / 100);
        Estimate estimate = new Estimate();
        estimate.totalItems = count;
        estimate.subTotalOriginal = price(listCents);
        estimate.subTotalSavings = listCents > subTotal ? price(listCents - subTotal) : null;
        estimate.subTotal = price(subTotal);
        estimate.shipping = price(shipping);
        estimate.tax = price(tax);
        estimate.total = price(subTotal + shipping + tax);
        return estimate;
    }

    private Order placeOrder(Call c, OrderRequest body) {
        Owner owner = c.owner();
        Address address = address(c, body.addressId);
        if (find(owner.mPaymentProfiles, body.paymentProfileId) == null) {
            throw unprocessable("Please choose one of your payment methods.");
        }
        List<CartItem> items = cartItems(c, body.cartItemIds);
        ShippingOption option = shippingOption(body.shippingOptionId);
        String email = c.mUser != null ? c.mUser.email : body.emailAddress;
        if (!isEmail(email)) {
            throw unprocessable("Please give an e-mail address for the receipt.");
        }
        Estimate estimate = estimate(address, items, option, promotion(c.mSession.mDiscountCode, false));
        Order order = new Order();
        order.id = nextId();
        order.state = "paid";
        order.quantity = estimate.totalItems;
        order.salesTaxCents = estimate.tax.cents;
        order.shippingPriceCents = estimate.shipping.cents;
        order.chargedPriceCents = estimate.total.cents;
        order.salesTaxCurrency = order.shippingPriceCurrency = order.chargedPriceCurrency = "USD";
        order.confirmationHash = randomHex(10);
        order.emailAddress = email.trim();
        order.createdAt = order.updatedAt = order.orderedAt = now();
        owner.mOrders.add(order);
        c.mSession.mItems.removeAll(items);
        c.mSession.mDiscountCode = null;
        return order;
    }

    // Addresses and payment profiles

    private static Address validateAddress(Address body) {
        requireAddressFields(body);
        body.state = body.state.trim().toUpperCase();
        if (!US_STATES.contains(body.state)) {
            throw new Fail(422, map("errors", body.state + " is not a US state."));
        }
        if (!body.zip.trim().matches("\\d{5}(-\\d{4})?")) {
            throw new Fail(422, map("errors", body.zip.trim() + " is not a US ZIP code."));
        }
        body.firstName = tidy(body.firstName);
        body.lastName = tidy(body.lastName);
        body.line1 = tidy(body.line1);
        body.line2 = tidy(body.line2);
        body.city = tidy(body.city);
        body.country = "US";
        return completeAddress(body);
    }

    private Address createAddress(Call c, Address body) {
        requireAddressFields(body);
        body.id = nextId();
        c.owner().mAddresses.add(completeAddress(body));
        return body;
    }

    private static void requireAddressFields(Address a) {
        String[][] fields = {{a.firstName, "First name"}, {a.lastName, "Last name"}, {a.line1, "Address"}, {a.city, "City"},
            {a.state, "State"}, {a.zip, "ZIP code"}};
        for (String[] field : fields) {
            if (isBlank(field[0])) {
                throw new Fail(422, map("errors", field[1] + " can't be blank."));
            }
        }
    }

    private static Address completeAddress(Address a) {
        a.firstName = a.firstName.trim();
        a.lastName = a.lastName.trim();
        a.line1 = a.line1.trim();
        a.line2 = isBlank(a.line2) ? null : a.line2.trim();
        a.city = a.city.trim();
        a.state = a.state.trim().toUpperCase();
        a.zip = a.zip.trim();
        a.country = isBlank(a.country) ? "US" : a.country.trim().toUpperCase();
        a.isDomestic = a.country.equals("US") && US_STATES.contains(a.state);
        a.name = a.firstName + " " + a.lastName;
        a.toSentence = a.line1 + (a.line2 == null ? "" : ", " + a.line2) + ", " + a.city + ", " + a.state + " " + a.zip;
        return a;
    }

    /** Capitalises all-lower-case words and shortens street words: "12 main street" gives "12 Main St". */
    private static String tidy(String text) {
        if (isBlank(text)) {
            return text;
        }
        StringBuilder tidied = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            String shortWord = STREET_WORDS.get(word.toLowerCase().replace(".", ""));
            if (shortWord != null) {
                word = shortWord;
            } else if (word.equals(word.toLowerCase())) {
                word = Character.toUpperCase(word.charAt(0)) + word.substring(1);
            }
            tidied.append(tidied.length() > 0 ? " " : "").append(word);
        }
        return tidied.toString();
    }

    private PaymentProfile addPaymentProfile(Call c, PaymentProfileRequest body) {
        Map<String, Object> errors = new LinkedHashMap<>();
        String number = body.number == null ? "" : body.number.replaceAll("[ -]", "");
        if (!passesLuhn(number)) {
            errors.put("number", Arrays.asList("Card number is not valid."));
        }
        if (body.verificationValue == null || !body.verificationValue.trim().matches("\\d{3,4}")) {
            errors.put("verification_value", Arrays.asList("Security code must be 3 or 4 digits."));
        }
        if (body.month < 1 || body.month > 12) {
            errors.put("month", Arrays.asList("Expiration month is not valid."));
        }
        YearMonth thisMonth = YearMonth.now(ZoneOffset.UTC);
        if (body.year < thisMonth.getYear() || (body.year == thisMonth.getYear() && body.month < thisMonth.getMonthValue())) {
            errors.put("year", Arrays.asList("This card has expired."));
        } else if (body.year > thisMonth.getYear() + 20) {
            errors.put("year", Arrays.asList("Expiration year is not valid."));
        }
        if (find(c.owner().mAddresses, body.addressId) == null) {
            errors.put("address_id", Arrays.asList("Billing address not found."));
        }
        if (!errors.isEmpty()) {
            throw new Fail(422, map("errors", errors));
        }
        PaymentProfile profile = new PaymentProfile();
        profile.id = nextId();
        profile.lastFourDigits = number.substring(number.length() - 4);
        c.owner().mPaymentProfiles.add(profile);
        return profile;
    }

    private static boolean passesLuhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    // Users

    private User register(UserRequest body) {
        Map<String, Object> errors = new LinkedHashMap<>();
        String email = body.email == null ? "" : body.email.trim();
        if (!isEmail(email)) {
            errors.put("email", Arrays.asList("Email is invalid."));
        } else if (userByEmail(email) != null) {
            errors.put("email", Arrays.asList("Email has already been taken."));
        }
        if (body.password == null || body.password.length() < 8) {
            errors.put("password", Arrays.asList("Password is too short (minimum is 8 characters)."));
        } else if (!body.password.equals(body.passwordConfirmation)) {
            errors.put("password", Arrays.asList("Password confirmation doesn't match Password."));
        }
        if (!body.terms) {
            errors.put("terms", Arrays.asList("Terms and conditions must be accepted."));
        }
        if (!errors.isEmpty()) {
            throw new Fail(422, map("errors", errors));
        }
        User user = newUser(body.first, body.last, email);
        user.mPassword = body.password;
        return me(user);
    }

    private User newUser(String first, String last, String email) {
        User user = new User();
        user.id = nextId();
        user.firstName = first == null ? "" : first.trim();
        user.lastName = last == null ? "" : last.trim();
        user.name = (user.firstName + " " + user.lastName).trim();
        user.email = email;
        user.createdAt = now();
        user.acceptedLatestTerms = true;
        mUsers.add(user);
        return user;
    }

    private User userByEmail(String email) {
        for (User user : mUsers) {
            if (email != null && email.trim().equalsIgnoreCase(user.email)) {
                return user;
            }
        }
        return null;
    }

    /** Fills in the user's balance (purchases: what its orders charged), stats and earnings. */
    private static User me(User user) {
        int purchases = 0;
        for (Order order : user.mOwner.mOrders) {
            purchases += order.chargedPriceCents;
        }
        user.balance = new Balance();
        user.balance.id = user.id;
        user.balance.available = user.balance.payouts = user.balance.submissions = user.balance.credits = user.balance.potential = price(0).formatted;
        user.balance.purchases = price(purchases).formatted;
        user.stats = new Stats();
        user.stats.id = user.id;
        user.earnings = price(0).formatted;
        return user;
    }

    private Map<String, Object> logIn(Credentials body) {
        User user = userByEmail(body.username);
        if (!CLIENT_ID.equals(body.clientId) || !CLIENT_SECRET.equals(body.clientSecret) || !"password".equals(body.grantType)
            || user == null || user.mPassword == null || !user.mPassword.equals(body.password)) {
            throw new Fail(401, map("error", "invalid_grant"));
        }
        return issueToken(user);
    }

    private Map<String, Object> exchangeFacebookToken(Credentials body) {
        if (!CLIENT_ID.equals(body.clientId) || !CLIENT_SECRET.equals(body.clientSecret) || isBlank(body.accessToken)) {
            throw new Fail(401, map("error", "invalid_grant"));
        }
        User user = mFacebookUsers.get(body.accessToken);
        if (user == null) {
            user = newUser("Facebook", "User", null);
            user.email = "facebook-" + user.id + "@example.com";
            mFacebookUsers.put(body.accessToken, user);
        }
        return issueToken(user);
    }

    private Map<String, Object> issueToken(User user) {
        Token token = new Token();
        token.mUser = user;
        token.mValidTo = Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS);
        String accessToken = randomHex(32);
        mTokens.put(accessToken, token);
        return map("access_token", accessToken, "valid_to", token.mValidTo.toString());
    }

    private Map<String, Object> forgotPassword(Credentials body) {
        User user = userByEmail(body.email);
        if (user == null) {
            throw new Fail(404, map("status", "error", "errors", map("status", "not_found", "code", 404, "type", "unknown_email")));
        }
        return map("status", "OK", "result", map("message", "Instructions to reset your password were sent to " + user.email + "."));
    }

    // Helpers

    private int nextId() {
        return mNextId++;
    }

    private String randomHex(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            hex.append(String.format("%02x", mRandom.nextInt(256)));
        }
        return hex.toString();
    }

    static Price price(int cents) {
        Price price = new Price();
        price.cents = cents;
        price.currency = "USD";
        price.formatted = String.format("%s$%,d.%02d", cents < 0 ? "-" : "", Math.abs(cents) / 100, Math.abs(cents) % 100);
        return price;
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** "3 days ago" for a time three days back. */
    static String ago(String time) {
        long seconds = Duration.between(Instant.parse(time), Instant.now()).getSeconds();
        long[] units = {31536000, 2592000, 86400, 3600, 60};
        String[] names = {"year", "month", "day", "hour", "minute"};
        for (int i = 0; i < units.length; i++) {
            if (seconds >= units[i]) {
                long n = seconds / units[i];
                return n + " " + names[i] + (n == 1 ? "" : "s") + " ago";
            }
        }
        return "less than a minute ago";
    }

    static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    static boolean isEmail(String text) {
        return text != null && text.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static int toInt(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static <T extends Entity> T find(List<T> records, int id) {
        for (T record : records) {
            if (record.id == id) {
                return record;
            }
        }
        return null;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static Map<String, Object> data(Object data) {
        return map("data", data);
    }

    static Fail unprocessable(String message) {
        return new Fail(422, map("errors", map("base", Arrays.asList(message))));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One light gray 64x64 PNG stands for every image. */
    static synchronized byte[] placeholderPng() throws IOException {
        if (sPlaceholderPng == null) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, 0xdddddd);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            sPlaceholderPng = png.toByteArray();
        }
        return sPlaceholderPng;
    }

    /** One request: its query, its session (made and set as a cookie when it has none) and signed-in user. */
    private class Call {
        final HttpExchange mExchange;
        final Map<String, List<String>> mQuery = new HashMap<>();
        Session mSession;
        String mToken;
        User mUser;

        Call(HttpExchange exchange) {
            mExchange = exchange;
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String name = decode(equals < 0 ? pair : pair.substring(0, equals));
                if (!mQuery.containsKey(name)) {
                    mQuery.put(name, new ArrayList<String>());
                }
                mQuery.get(name).add(equals < 0 ? "" : decode(pair.substring(equals + 1)));
            }
            List<String> cookies = exchange.getRequestHeaders().get("Cookie");
            for (String cookie : cookies == null ? new ArrayList<String>() : cookies) {
                for (String part : cookie.split("[;,]")) {
                    String[] nameValue = part.trim().split("=", 2);
                    if (nameValue.length == 2 && nameValue[0].equals(SESSION_COOKIE)) {
                        mSession = mSessions.get(nameValue[1].replace("\"", ""));
                    }
                }
            }
            if (mSession == null) {
                mSession = new Session();
                String id = randomHex(16);
                mSessions.put(id, mSession);
                exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/; HttpOnly");
            }
            mToken = exchange.getRequestHeaders().getFirst("X-OAUTH-TOKEN");
            Token token = mToken == null ? null : mTokens.get(mToken);
            if (token != null && token.mValidTo.isAfter(Instant.now())) {
                mUser = token.mUser;
            }
        }

        String query(String name) {
            List<String> values = mQuery.get(name);
            return values == null ? null : values.get(0);
        }

        int queryInt(String name, int fallback) {
            return toInt(query(name), fallback);
        }

        <T> T body(Class<T> type) {
            try {
                byte[] bytes = readAll(mExchange);
                String json = new String(bytes, StandardCharsets.UTF_8);
                return GSON.fromJson(isBlank(json) ? "{}" : json, type);
            } catch (IOException e) {
                throw new Fail(400, map("error", "unreadable body"));
            }
        }

        /** Addresses, payment profiles and orders belong to the signed-in user, else to the session. */
        Owner owner() {
            return mUser != null ? mUser.mOwner : mSession.mOwner;
        }

        User signedInUser() {
            if (mUser == null) {
                throw new Fail(401, map("error", "invalid_token"));
            }
            return mUser;
        }
    }

    static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    static class Fail extends RuntimeException {
        final int mStatus;
        final Object mBody;

        Fail(int status, Object body) {
            mStatus = status;
            mBody = body;
        }
    }

    // In-memory state

    static class Session {
        final List<CartItem> mItems = new ArrayList<>();
        final Owner mOwner = new Owner();
        String mDiscountCode;
    }

    static class Owner {
        final List<Address> mAddresses = new ArrayList<>();
        final List<PaymentProfile> mPaymentProfiles = new ArrayList<>();
        final List<Order> mOrders = new ArrayList<>();
    }

    static class Token {
        User mUser;
        Instant mValidTo;
    }

    // JSON shapes of the data file, the request bodies and the answers

    static class Catalogue {
        List<ProductCollection> collections;
        List<Product> products;
        List<Review> reviews;
        List<ShippingOption> shippingOptions;
        Map<String, Double> taxRates;
        List<Promotion> promoCodes;
    }

    static class ProductCollection {
        int id;
        String slug, title, description, createdAt;
        List<Integer> productIds;
    }

    static class Product {
        int id;
        String name, tagline, description, category, state;
        boolean appEnabled;
        Price price, discountedPrice;
        Image bestImage;
        List<FeaturedImage> featuredImages;
        List<Sku> skus;
        List<Section> productSections;
        Inventor inventor;
        double averageRating;
        int reviewCount;
        String communityEarningsMinusInventorEarnings;
    }

    static class Price {
        int cents;
        String currency, formatted;
    }

    static class Image {
        String six40, thumb;
    }

    static class FeaturedImage {
        int id;
        String urlSix40;
    }

    static class Sku {
        int id;
        String name;
        SkuImage image;
    }

    static class SkuImage {
        String id, thumb;
    }

    static class Section {
        int id, productId;
        String title, body;
        SectionImages images;
    }

    static class SectionImages {
        String shop;
    }

    static class Inventor {
        String firstName, lastName, town, avatarThumb;
    }

    static class Review {
        int id, commentableId, ratingValue;
        String title, body, createdAt, authoredAgo;
        Reviewer user;
    }

    static class Reviewer {
        int id;
        String name, avatarThumb;
    }

    static class ShippingOption {
        int id, priceCents, extraItemCents;
        Integer freeOverCents;
        String name, description;
    }

    static class ShippingQuote {
        int id;
        String name, description;
        boolean isFree;
        Price priceForCart;
    }

    static class Promotion {
        int id, percentOff, amountOffCents;
        String code, description;
    }

    static class Estimate {
        int totalItems;
        Price subTotalOriginal, subTotalSavings, subTotal, shipping, tax, total;
    }

    static class EstimateWithPromotion {
        Promotion promotion;
        Estimate estimate;
    }

    static class Entity {
        int id;
    }

    static class CartItem extends Entity {
        int skuId, productId, quantity, unitPriceCents;
        String unitPriceCurrency, createdAt, updatedAt;
        Product product;
        Sku sku;
    }

    static class Address extends Entity {
        String name, firstName, lastName, line1, line2, city, state, zip, country, toSentence;
        boolean isDomestic, isResidence;
    }

    static class PaymentProfile extends Entity {
        String lastFourDigits;
    }

    static class Order extends Entity {
        String state, confirmationHash, emailAddress, createdAt, updatedAt, orderedAt, shippedAt, trackingNumber;
        int quantity, salesTaxCents, shippingPriceCents, chargedPriceCents;
        String salesTaxCurrency, shippingPriceCurrency, chargedPriceCurrency;
    }

    static class User extends Entity {
        String name, firstName, lastName, email, createdAt, earnings;
        boolean acceptedLatestTerms;
        Balance balance;
        Stats stats;
        transient String mPassword;
        final transient Owner mOwner = new Owner();
    }

    static class Balance extends Entity {
        String available, payouts, purchases, submissions, credits, potential;
    }

    static class Stats extends Entity {
        int submitted, openIdeas, inUpcoming, onSale, influenced, inDevelopment, productsForSale;
    }

    static class OrderRequest {
        int addressId, paymentProfileId, shippingOptionId;
        String cartItemIds, emailAddress;
        boolean optin;
    }

    static class PaymentProfileRequest {
        String number, verificationValue;
        int month, year, addressId;
    }

    static class UserRequest {
        String first, last, email, password, passwordConfirmation;
        boolean terms;
    }

    static class Credentials {
        String grantType, username, password, clientId, clientSecret, accessToken, email;
    }
}
