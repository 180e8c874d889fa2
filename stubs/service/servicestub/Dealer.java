/*
 * Part of the stand-in for the dealer's SOAP service: its state (accounts, group, symbols, rates,
 * orders, history, inquiries, logs), seeded from the data file, and one method per SOAP method,
 * answering in the formats the app's parsers read. Rows are joined with '^', fields with '~'.
 * The caller (ServiceStandIn) serialises calls on this object.
 */
package servicestub;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Dealer.load reads the properties file, and the constructor builds from it the accounts, the
 * quotes and a history row for each account's opening deposit or withdrawal. Each request then
 * goes to call, which picks one handler by service side and method name and throws Fault for any
 * name it does not list. Before adding an Order, the order handlers check the account, group,
 * trade type, volume and free margin. Closing or deleting an order writes a history row, and a
 * close also adds its rounded profit to the balance. The inquiries and log lists are
 * package-visible, so the caller can read which registrations and device reports arrived.
 */
final class Dealer {

    /** A SOAP method the service does not have, or a request it cannot read. */
    static final class Fault extends Exception {
        private static final long serialVersionUID = 1L;

        Fault(String message) {
            super(message);
        }
    }

    /** A result that is XML (child elements) rather than text. */
    record Xml(String xml) {
        @Override
        public String toString() {
            return xml;
        }
    }

    static final class Account {
        final String login;
        double balance;
        String mac = "", deviceType = "";
        private final Properties data;

        Account(String login, Properties data) {
            this.login = login;
            this.data = data;
            balance = Double.parseDouble(p("balance", "0"));
        }

        String p(String key, String def) {
            return data.getProperty("account." + login + "." + key, def).trim();
        }
    }

    static final class Order {
        int id, dealNo, type, volume;
        String login, symbolId, symbolName, ip, mac, from, exchange, time;
        double rate, margin, limit;
    }

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private static final String[] CONTACT_KEYS = {"Marquee", "BookingNo", "DeliveryNo1", "DeliveryNo2",
            "AccountsNo1", "AccountsNo2", "ContactNo", "ContactNo1", "ContactNo2", "GeneralNo", "Address",
            "Email", "WebSite", "product", "buy", "sell", "stockvalue", "Display", "DisplayMessage"};
    private static final String[] TRADE_TYPES = {"", "Buy", "Sell", "Buy Limit", "Sell Limit", "Buy Request",
            "Sell Request"};

    private final Properties data;
    private final int version;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Quote> symbolQuotes = new LinkedHashMap<>();
    private final Map<String, Quote> bullionQuotes = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Map<String, String>> history = new ArrayList<>();
    final List<Map<String, String>> inquiries = new ArrayList<>();
    final List<String> log = new ArrayList<>();
    private int nextOrderId = 1, nextDealNo = 100001, nextCloseId = 1;

    private Dealer(Properties data) {
        this.data = data;
        version = Integer.parseInt(System.getProperty("melvenex.version", d("version", "139")).trim());
        for (String login : list("accounts")) {
            Account a = new Account(login, data);
            accounts.put(login, a);
            double out = num(a.p("withdrawal", "0"));
            if (a.balance > 0)
                addHistory(a, null, "Deposit", 0, a.balance + out, a.p("registered", "2024/01/01 10:00:00"),
                        "Opening balance", true);
            if (out > 0)
                addHistory(a, null, "Withderawl", 0, -out, a.p("withdrawn", "2024/01/01 10:00:00"), "Withdrawal",
                        true);
        }
        for (String id : list("bullion"))
            bullionQuotes.put(id, quote("bullion." + id, id));
        for (String key : data.stringPropertyNames())
            if (key.matches("symbol\\.[^.]+\\.name")) {
                String id = key.split("\\.")[1];
                symbolQuotes.put(id, quote("symbol." + id, id));
            }
    }

    static Dealer load() throws IOException {
        Path file = Path.of(System.getProperty("melvenex.data", "stubs/service/data.properties"));
        if (!Files.isRegularFile(file))
            throw new IOException("data file " + file.toAbsolutePath() + " not found (run from the project root"
                    + " or set -Dmelvenex.data)");
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return new Dealer(p);
    }

    Object call(boolean bullion, String method, Map<String, String> q) throws Fault {
        if (bullion) {
            switch (method) {
                case "GetLiveRateDetail": return liveRates();
                case "GetContactDetail": return contacts();
                case "AutoRegistrationDetailsNew":
                    log.add(now() + " device " + q.get("DeviceType") + " " + q.get("Mac") + " token " + q.get("DeviceToken"));
                    return "1";
                default: break;
            }
        } else {
            switch (method) {
                case "GetVersion": return String.valueOf(version);
                case "GetUserDetailWithRegID": return login(q);
                case "GetAccountLoginDetail": return loginLog(q);
                case "GetGroupDetail": return groupDetail(q.get("GroupID"));
                case "GetGroupLiveRates": return groupRates(q.get("GroupID"));
                case "GetOpenOrderDetail": return openOrders(q.get("StrLoginID"));
                case "InsertOpenOrderDetailWithRegID": return insertOrder(q);
                case "CloseOpenOrderDetail": return closeOrder(q);
                case "DeleteOpenOrderDetail": return deleteOrder(q);
                case "UpdateOpenOrderLimit": return updateLimit(q);
                case "GetAccountHistoryDetailbyLoginID": return historyBetween(q);
                case "GetUserForgotPasswordDetail": return forgotPassword(q);
                case "InsertRegistrionDetail": return register(q);
                default: break;
            }
        }
        throw new Fault("Unknown method " + method + " at the " + (bullion ? "bullion" : "terminal") + " service");
    }

    // ---- bullion part ----------------------------------------------------------------------

    private Xml liveRates() {
        StringBuilder sb = new StringBuilder();
        for (Quote r : bullionQuotes.values()) {
            String p = "bullion." + r.refresh().id + ".";
            sb.append("<Rate>");
            el(sb, "SymbolId", r.id);
            el(sb, "Symbol", d(p + "name", r.id));
            el(sb, "Bid", r.fmt(r.bid));
            el(sb, "Ask", r.fmt(r.ask));
            el(sb, "High", r.fmt(r.high));
            el(sb, "Low", r.fmt(r.low));
            el(sb, "SellPremium", d(p + "premium", "0"));
            el(sb, "Stock", d(p + "stock", "1"));
            el(sb, "ProductType", d(p + "type", "0"));
            el(sb, "IsDisplay", d(p + "display", "true"));
            el(sb, "Source", d(p + "source", "Local"));
            el(sb, "OrderNo", d(p + "orderNo", r.id));
            sb.append("</Rate>");
        }
        return new Xml(sb.toString());
    }

    private String contacts() {
        List<String> values = new ArrayList<>();
        for (String key : CONTACT_KEYS)
            values.add(d("contact." + key, "").replace("^", " ").replace("~~", "~"));
        return String.join("~", CONTACT_KEYS) + "^" + String.join("~~", values);
    }

    // ---- login -----------------------------------------------------------------------------

    private String login(Map<String, String> q) {
        Account a = accounts.get(q.getOrDefault("LoginID", "").trim());
        if (a == null || !a.p("password", "").equals(q.getOrDefault("Password", "")))
            return "0Invalid Login ID or Password.";
        if (!a.p("status", "true").equals("true"))
            return "1Your account is disabled. Please contact the admin.";
        if (!a.p("globalLoginBit", "1").equals("1"))
            return "2Login is not allowed now. Please contact the admin.";
        a.mac = q.getOrDefault("Mac", "");
        a.deviceType = q.getOrDefault("DeviceType", "");
        String name = a.p("name", a.login);
        return "AccountID~LoginID~Name~City~State~Zip~Address~ContactNo~Email~Comment~Password~GroupID~Status"
                + "~TradeStatus~AllowChangePassword~ReadOnlyPassword~SetMargin~Mac~DeviceType~RegistrationDate"
                + "~ModifiedDate~ServerTime~IsMarketClosed~Balance~GlobalTradeBit~GlobalLoginBit~AuthorisedPersonName^"
                + row(a.p("accountId", a.login), a.login, name, a.p("city", ""), a.p("state", ""), a.p("zip", ""),
                a.p("address", ""), a.p("contact", ""), a.p("email", ""), a.p("comment", ""), a.p("password", ""),
                a.p("group", "1"), a.p("status", "true"), a.p("tradeStatus", "3"),
                a.p("allowChangePassword", "false"), a.p("readOnlyPassword", "false"), a.p("margin", "100"),
                a.mac, a.deviceType, a.p("registered", "2024/01/01 10:00:00"),
                a.p("modified", a.p("registered", "2024/01/01 10:00:00")), now(), d("market.closed", "0"),
                money(a.balance), a.p("globalTradeBit", "1"), a.p("globalLoginBit", "1"),
                a.p("authorisedPerson", name));
    }

    private String loginLog(Map<String, String> q) {
        Account a = accounts.get(q.getOrDefault("LoginID", "").trim());
        boolean known = a != null && a.p("password", "").equals(q.get("Password"));
        log.add(now() + " " + q.get("Action") + " " + q.get("LoginID") + (known ? "" : " (unknown)") + " ip "
                + q.get("IP") + " mac " + q.get("Mac") + " " + q.get("DeviceType"));
        return known ? "1" : "0";
    }

    private String forgotPassword(Map<String, String> q) {
        Account a = accounts.get(q.getOrDefault("LoginID", "").trim());
        String email = q.getOrDefault("Email", "").trim();
        if (a != null && !email.isEmpty() && a.p("email", "").equalsIgnoreCase(email))
            return "Your password has been sent to your registered email address.";
        return "Login ID and email address do not match.";
    }

    private String register(Map<String, String> q) {
        for (String required : new String[]{"CompanyName", "Mobile", "Email"})
            if (q.getOrDefault(required, "").isEmpty())
                return "Please fill " + required + ".";
        Map<String, String> inquiry = new LinkedHashMap<>(q);
        inquiry.put("Date", now());
        inquiries.add(inquiry);
        return "Registration Successfully";
    }

    // ---- group, symbols, rates -------------------------------------------------------------

    private String groupDetail(String group) {
        String g = "group." + group + ".";
        StringBuilder sb = new StringBuilder("GroupID~GroupName~Owner~Status~ProhibitHedgePositions~AutoCloseBuySell"
                + "~MarginCallLevel~StopOutLevel~LevelIn~OpenOnly~Premium");
        if (data.containsKey(g + "name"))
            sb.append('^').append(row(group, d(g + "name", ""), d(g + "owner", ""), d(g + "status", "true"),
                    d(g + "prohibitHedge", "false"), d(g + "autoCloseBuySell", "false"), d(g + "marginCallLevel", "0"),
                    d(g + "stopOutLevel", "0"), d(g + "levelIn", ""), d(g + "openOnly", "false"), d(g + "premium", "0")));
        sb.append("^SecurityID~Security~Enable~Trade~MinimumLots~MaximumLots~StepLot");
        for (String id : list(g + "securities")) {
            String s = "security." + id + ".";
            sb.append('^').append(row(id, d(s + "name", id), d(s + "enable", "true"), d(s + "trade", "1"),
                    d(s + "minLots", "1"), d(s + "maxLots", "10"), d(s + "stepLot", "1")));
        }
        sb.append("^SymbolID~SecurityID~Symbol~MaximumLots~Description~Execution~Currency~Trade~BackgroundColor"
                + "~Orders~LimitStopLevel~FreezeLevel~ContractSize~InitialMargin~Maintenance~Hedged~Percentage~TickSize"
                + "~TickPrice~MarginCalculation~ProfitCalculation~IsMarketClosed~Source~Gram~SymbolRateType"
                + "~SymbolTradeSecondQuote~OrderNumber~IsDisplay");
        for (String id : list(g + "symbols")) {
            String s = "symbol." + id + ".";
            sb.append('^').append(row(id, d(s + "security", ""), d(s + "name", id), d(s + "maxLots", "10"),
                    d(s + "description", d(s + "name", id)), d(s + "execution", "Market"), d(s + "currency", "INR"),
                    d(s + "trade", "Full"), d(s + "color", "#FFFFFF"), d(s + "orders", "1"),
                    d(s + "limitStopLevel", "0"), d(s + "freezeLevel", "0"), d(s + "contractSize", "1"),
                    d(s + "initialMargin", "0"), d(s + "maintenance", d(s + "initialMargin", "0")), d(s + "hedged", "0"),
                    d(s + "percentage", "100"), d(s + "tickSize", "0.01"), d(s + "tickPrice", "1"),
                    d(s + "marginCalculation", "1"), d(s + "profitCalculation", "1"), d(s + "marketClosed", "0"),
                    d(s + "source", "Local"), d(s + "gram", "1"), d(s + "rateType", "float"),
                    d(s + "quoteSeconds", "30"), d(s + "orderNo", id), d(s + "display", "True")));
        }
        return sb.toString();
    }

    private String groupRates(String group) {
        StringBuilder sb = new StringBuilder("[");
        for (String id : list("group." + group + ".symbols")) {
            Quote r = symbolQuotes.get(id);
            if (r == null)
                continue;
            r.refresh();
            String s = "symbol." + id + ".";
            if (sb.length() > 1)
                sb.append(',');
            sb.append('{');
            json(sb, "SymbolId", id).append(',');
            json(sb, "Bid", r.fmt(r.bid)).append(',');
            json(sb, "Ask", r.fmt(r.ask)).append(',');
            json(sb, "Status", r.status).append(',');
            json(sb, "DateTime", r.time.format(STAMP)).append(',');
            json(sb, "Date", r.time.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"))).append(',');
            json(sb, "Time", r.time.format(DateTimeFormatter.ofPattern("HH:mm:ss"))).append(',');
            json(sb, "BidExchangeRate", d(s + "bidExchange", d("exchange.bid", "1"))).append(',');
            json(sb, "AskExchangeRate", d(s + "askExchange", d("exchange.ask", "1"))).append(',');
            json(sb, "High", r.fmt(r.high)).append(',');
            json(sb, "Low", r.fmt(r.low)).append(',');
            json(sb, "Source", d(s + "source", "Local")).append(",\"OrderNo\":");
            sb.append(Integer.parseInt(d(s + "orderNo", id))).append('}');
        }
        return sb.append(']').toString();
    }

    // ---- orders ----------------------------------------------------------------------------

    private String openOrders(String login) {
        StringBuilder sb = new StringBuilder();
        for (Order o : orders)
            if (o.login.equals(login))
                sb.append('^').append(row(String.valueOf(o.id), o.login, String.valueOf(o.dealNo), o.symbolId,
                        o.symbolName, fmt(o.symbolId, o.rate), o.ip, o.mac, String.valueOf(o.volume), o.time,
                        String.valueOf(o.type), o.from, money(o.margin), o.exchange, fmt(o.symbolId, o.limit)));
        if (sb.length() == 0)
            return "---";
        return "OpenOrderID~LoginID~DealNo~SymbolID~SymbolName~Rate~IP~Mac~Volume~DateTime~TradeType~TradeFrom"
                + "~Margin~ExchangeRate~PendingLimit" + sb;
    }

    private String insertOrder(Map<String, String> q) {
        Account a = accounts.get(q.getOrDefault("StrLoginID", ""));
        String sid = q.getOrDefault("StrSymbolID", "");
        if (a == null)
            return refuse("Unknown login.");
        if (!list("group." + a.p("group", "1") + ".symbols").contains(sid))
            return refuse("This symbol is not in your group.");
        int type = intOr(q.get("StrTradeType"), 0);
        if (type < 1 || type > 6)
            return refuse("Unknown trade type.");
        boolean buy = type % 2 == 1;
        String s = "symbol." + sid + ".", sec = "security." + d(s + "security", "") + ".";
        String status = a.p("tradeStatus", "3"), trade = d(s + "trade", "Full").toLowerCase(Locale.ROOT);
        if (!d("market.closed", "0").equals("0") || !d(s + "marketClosed", "0").equals("0"))
            return refuse("Market is closed.");
        if (!a.p("globalTradeBit", "1").equals("1"))
            return refuse("Trade session closed. Please contact the admin.");
        if (a.p("readOnlyPassword", "false").equals("true"))
            return refuse("Read only password: trading is not allowed.");
        if (!status.equals("3") && !status.equals(buy ? "1" : "2"))
            return refuse(buy ? "Buying is not allowed for this account." : "Selling is not allowed for this account.");
        if (trade.equals("no") || trade.equals("close only") || !d(sec + "trade", "1").equals("1"))
            return refuse("Trade is disabled for this symbol.");
        boolean requestSymbol = !d(s + "execution", "Market").equals("Market");
        if (requestSymbol != type >= 5)
            return refuse(requestSymbol ? "This symbol takes request orders only."
                    : "This symbol takes market and limit orders only.");

        int volume = intOr(q.get("StrVolume"), -1), min = intOr(d(sec + "minLots", "1"), 1);
        int max = intOr(d(s + "maxLots", "10"), 10), open = 0;
        for (Order o : orders)
            if (o.login.equals(a.login) && o.symbolId.equals(sid))
                open += o.volume;
        if (volume < min || volume > max - open)
            return refuse("Invalid volume: you may trade " + min + " to " + Math.max(0, max - open) + " lots.");

        Quote r = symbolQuotes.get(sid).refresh();
        double rate = buy ? r.ask : r.bid, limit = 0, freeze = num(d(s + "freezeLevel", "0"));
        if (type == 3 || type == 4) {
            limit = num(q.get("StrLimit"));
            if (limit <= 0 || (buy ? limit > r.ask - freeze : limit < r.bid + freeze))
                return refuse("Invalid limit price: buy limit at most " + r.fmt(r.ask - freeze)
                        + ", sell limit at least " + r.fmt(r.bid + freeze) + ".");
        } else if (type >= 5) {
            rate = limit = num(q.get("StrRate"));
            if (rate <= 0)
                return refuse("Invalid rate.");
        }
        double margin = volume * num(d(s + "initialMargin", "0")) * 100 / num(a.p("margin", "100"));
        double free = freeMargin(a);
        if (margin > free)
            return refuse("Not enough free margin: this order needs " + money(margin) + ", free margin is "
                    + money(free) + ".");

        Order o = new Order();
        o.id = nextOrderId++;
        o.dealNo = nextDealNo++;
        o.type = type;
        o.volume = volume;
        o.login = a.login;
        o.symbolId = sid;
        o.symbolName = d(s + "name", sid);
        o.ip = given(q, "StrIP");
        o.mac = given(q, "StrMac");
        o.from = given(q, "StrTradeFrom");
        o.exchange = given(q, "StrExchange");
        o.time = now();
        o.rate = rate;
        o.margin = margin;
        o.limit = limit;
        orders.add(o);
        String what = TRADE_TYPES[type] + " " + volume + " " + o.symbolName;
        String message = type <= 2
                ? what + " executed at " + r.fmt(rate) + " (order " + o.id + ", deal " + o.dealNo + ")."
                : what + " placed at " + r.fmt(limit) + " (order " + o.id + ", deal " + o.dealNo + ").";
        return o.id + "~" + clean(message) + "~" + a.login;
    }

    private String closeOrder(Map<String, String> q) {
        Order o = order(q);
        if (o == null || o.type > 2)
            return "0";
        int volume = intOr(q.get("StrVolume"), o.volume);
        if (volume <= 0 || volume > o.volume)
            return "0";
        Account a = accounts.get(o.login);
        Quote r = symbolQuotes.get(o.symbolId).refresh();
        double price = o.type == 1 ? r.bid : r.ask;
        double contract = num(d("symbol." + o.symbolId + ".contractSize", "1"));
        double pl = Math.round((o.type == 1 ? price - o.rate : o.rate - price) * volume * contract * 100) / 100.0;
        double margin = o.margin * volume / o.volume;
        a.balance += pl;
        if (volume == o.volume)
            orders.remove(o);
        o.volume -= volume;
        o.margin -= margin;
        return String.valueOf(addHistory(a, o, TRADE_TYPES[o.type], volume, pl, now(), "Closed at "
                + r.fmt(price), true, price, margin));
    }

    private String deleteOrder(Map<String, String> q) {
        Order o = order(q);
        if (o == null || o.type <= 2)
            return "0";
        orders.remove(o);
        addHistory(accounts.get(o.login), o, TRADE_TYPES[o.type], o.volume, 0, now(), "Deleted", false,
                o.limit, o.margin);
        return "1";
    }

    private String updateLimit(Map<String, String> q) {
        Order o = order(q);
        if (o == null)
            return "Order not found.";
        if (o.type != 3 && o.type != 4)
            return "Only a limit order's price can be changed.";
        Quote r = symbolQuotes.get(o.symbolId).refresh();
        double limit = num(q.get("StrLimit")), freeze = num(d("symbol." + o.symbolId + ".freezeLevel", "0"));
        if (limit <= 0 || (o.type == 3 ? limit > r.ask - freeze : limit < r.bid + freeze))
            return "Invalid limit price: " + (o.type == 3 ? "at most " + r.fmt(r.ask - freeze)
                    : "at least " + r.fmt(r.bid + freeze)) + ".";
        o.limit = limit;
        return "1";
    }

    private Xml historyBetween(Map<String, String> q) {
        String login = q.getOrDefault("StrLoginID", ""), from = day(q.get("StrFromDate")), to = day(q.get("StrToDate"));
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> h : history) {
            String date = h.get("CloseDateTime").substring(0, 10);
            if (h.get("LoginID").equals(login) && date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                sb.append("<Table>");
                h.forEach((k, v) -> el(sb, k, v));
                sb.append("</Table>");
            }
        }
        // No rows: an empty result (an empty <NewDataSet/> would read as text, not as an object).
        return new Xml(sb.length() == 0 ? "" : "<NewDataSet>" + sb + "</NewDataSet>");
    }

    // ---- helpers ---------------------------------------------------------------------------

    private int addHistory(Account a, Order o, String type, int volume, double pl, String closed, String comment,
                           boolean isClose, double... closePriceAndMargin) {
        String sid = o == null ? "0" : o.symbolId;
        Map<String, String> h = new LinkedHashMap<>();
        int id = nextCloseId++;
        h.put("CloseOrderID", String.valueOf(id));
        h.put("DealNo", String.valueOf(o == null ? nextDealNo++ : o.dealNo));
        h.put("LoginID", a.login);
        h.put("UserName", a.p("name", a.login));
        h.put("SymbolID", sid);
        h.put("SymbolName", o == null ? type : o.symbolName);
        h.put("Rate", o == null ? "0" : fmt(sid, o.rate));
        h.put("IP", o == null ? "-" : o.ip);
        h.put("Mac", o == null ? "-" : o.mac);
        h.put("Volume", String.valueOf(volume));
        h.put("OpenTradeDateTime", o == null ? closed : o.time);
        h.put("SymbolDisplayRateType", o == null ? "-" : d("symbol." + sid + ".rateType", "float"));
        h.put("TradeType", type);
        h.put("TradeFrom", o == null ? "Dealer" : o.from);
        h.put("CloseDateTime", closed);
        h.put("ClosePrice", o == null ? "0" : fmt(sid, closePriceAndMargin[0]));
        h.put("P_L", money(pl));
        h.put("Comment", comment);
        h.put("Margin", o == null ? "0" : money(closePriceAndMargin[1]));
        h.put("IsClose", String.valueOf(isClose));
        history.add(h);
        return id;
    }

    private Order order(Map<String, String> q) {
        for (Order o : orders)
            if (String.valueOf(o.id).equals(q.get("StrOpenOrderID")) && o.login.equals(q.get("StrLoginID")))
                return o;
        return null;
    }

    private double freeMargin(Account a) {
        double used = 0;
        for (Order o : orders)
            if (o.login.equals(a.login))
                used += o.margin;
        return a.balance - used;
    }

    private Quote quote(String prefix, String id) {
        return new Quote(id, num(d(prefix + ".base", "100")), num(d(prefix + ".spread", "0")),
                intOr(d(prefix + ".digits", "2"), 2));
    }

    private String d(String key, String def) {
        return data.getProperty(key, def).trim();
    }

    private List<String> list(String key) {
        List<String> out = new ArrayList<>();
        for (String s : d(key, "").split(","))
            if (!s.isBlank())
                out.add(s.trim());
        return out;
    }

    private String fmt(String symbolId, double v) {
        Quote r = symbolQuotes.get(symbolId);
        return r == null ? money(v) : r.fmt(v);
    }

    /** A parameter for the state, "-" when blank (history fields are never empty elements). */
    private static String given(Map<String, String> q, String key) {
        String v = q.getOrDefault(key, "").trim();
        return v.isEmpty() ? "-" : v;
    }

    private static String refuse(String message) {
        return "-1~" + clean(message) + "~0";
    }

    /** A yyyy/MM/dd date (single-digit month and day accepted), normalised; blank when unreadable. */
    private static String day(String s) {
        try {
            return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern("yyyy/M/d")).format(
                    DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** A '^'-row of '~'-fields; separators inside values become spaces and empty fields "-". */
    private static String row(String... fields) {
        String[] out = Arrays.copyOf(fields, fields.length);
        for (int i = 0; i < out.length; i++) {
            String f = out[i] == null ? "" : clean(out[i]).trim();
            out[i] = f.isEmpty() ? "-" : f;
        }
        return String.join("~", out);
    }

    private static String clean(String s) {
        return s.replace('~', ' ').replace('^', ' ');
    }

    private static void el(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append('>').append(ServiceStandIn.esc(value)).append("</").append(name).append('>');
    }

    private static StringBuilder json(StringBuilder sb, String name, String value) {
        return sb.append('"').append(name).append("\":\"").append(value.replace("\\", "\\\\").replace("\"", "\\\""))
                .append('"');
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int intOr(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }
}
