// Stand-in for the app's server logic of gold coins: the gold account (3515), the task rules (4111), an account's balance and tasks (4112), the task names (4151), the coin shop (4117), check-in records (4139), a task done (4113), a task settled on the phone (4114) and its coins collected (4115), a missed check-in made up (4140).
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.a;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.b_2;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.c_2;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.d_2;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.e_2;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.f_2;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.g_2;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.h_2;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.l;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.m;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.n;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.o;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.p;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.q;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.r;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.s;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.t;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.v;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.w;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import MAccount.CSSPLogin;
import MAccount.GallMLoginInfo;
import MAccount.SCSPLogin;
import MCoin.CSGetShopData;
import MCoin.SCGetShopData;

/**
 * 3515 opens the gold account of a signed-in person (its id is the UIN; the login info the app
 * sends must carry a login key handed out to that UIN) and hands out a gold key; the other gold
 * commands name the account and carry that key, else they get 5 (the app's "login expired").
 * The task rules (id, coins, period, times a day) are gold_tasks.json beside this file; 4111
 * gives them, 4151 their names (taskConfigForXCGJ). 4112 tells the account's balance and, per task, the times left today. 4113 does a task: its coins are added to the balance, or 7
 * when it is done as often as it may be today; the check-in task (200001) also counts the days
 * signed in a row, which 4139 tells (an absent record has status 1). The replacement holds no shop
 * goods, so 4117 answers an empty shop.
 * A task the phone settles itself (the 1000xx tasks) asks 4114 for a ticket, which the phone keeps
 * with its pending coins; 4115 collects an account's tickets: each ticket handed out and not yet
 * used adds its task's coins while the task's count today allows (else 7 when none could). 4140
 * makes up yesterday's check-in when the last one was the day before (else 7): the check-in's coins
 * are added and the days in a row go on.
 */
final class GoldCommands {
    static final String TASKS_FILE = "stubs/com/tencent/tmf/shark/server/gold_tasks.json";
    static final int RET_UNKNOWN = 1;
    static final int RET_LOGIN_EXPIRED = 5;
    static final int RET_DONE_TODAY = 7;
    static final int CHECK_IN = 200001;
    static final String TASK_CONFIG_KEY = "taskConfigForXCGJ";
    /** Setting: days the gold clock runs ahead of this machine's (negative: behind), to try day-bound jobs such as a missed check-in. */
    static final String SHIFT_DAYS = "gallery.gold.shiftDays";

    /** One task rule, as the rules file gives it. */
    private static final class Task {
        int id;
        String name;
        int coins;
        int period;
        int limit;
    }

    /** What the replacement holds of one gold account. */
    private static final class Purse {
        int coins;
        /** Per day of the gold clock, the times each task was done. */
        final Map<LocalDate, Map<Integer, Integer>> done = new HashMap<>();
        int daysInRow;
        long lastCheckIn;
    }

    private final CloudStore store;
    private long ruleId;
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    /** Gold key -> the account it was handed out to. */
    private final Map<String, String> keys = new HashMap<>();
    private final Map<String, Purse> purses = new HashMap<>();
    /** Ticket of 4114 not yet used -> the task it was handed out for. */
    private final Map<String, Integer> tickets = new HashMap<>();

    private GoldCommands(CloudStore store) {
        this.store = store;
        try {
            JSONObject all = new JSONObject(new String(Files.readAllBytes(new File(TASKS_FILE).toPath()), StandardCharsets.UTF_8));
            ruleId = all.getLong("ruleId");
            JSONArray list = all.getJSONArray("tasks");
            for (int i = 0; i < list.length(); i++) {
                JSONObject t = list.getJSONObject(i);
                Task task = new Task();
                task.id = t.getInt("taskId");
                task.name = t.getString("name");
                task.coins = t.getInt("coins");
                task.period = t.getInt("period");
                task.limit = t.getInt("limit");
                tasks.put(task.id, task);
            }
        } catch (IOException | JSONException e) {
            tasks.clear();
        }
    }

    static void register(Map<Integer, SharkCommands.Command> commands, CloudStore store) {
        GoldCommands gold = new GoldCommands(store);
        SecurityCommands.put(commands, 3515, CSSPLogin.class, req -> gold.login(req));
        SecurityCommands.put(commands, 4111, d_2.class, req -> gold.rules());
        SecurityCommands.put(commands, 4112, c_2.class, req -> gold.balance(req));
        SecurityCommands.put(commands, 4151, b_2.class, req -> gold.configs(req));
        commands.put(4117, new SharkCommands.Typed<CSGetShopData>(CSGetShopData.class) {
            @Override
            JceStruct answer(CSGetShopData req) {
                SCGetShopData resp = new SCGetShopData();
                resp.stamp = req.stamp;
                // An empty shop is a document without goods; an empty resource reads as no shop (and links no My rewards).
                resp.resource = "{\"mall_goods\":[]}";
                return resp;
            }
        });
        SecurityCommands.put(commands, 4139, e_2.class, req -> gold.records(req));
        SecurityCommands.put(commands, 4113, g_2.class, req -> gold.doTask(req));
        SecurityCommands.put(commands, 4114, a.class, req -> gold.ticket(req));
        SecurityCommands.put(commands, 4115, h_2.class, req -> gold.collect(req));
        SecurityCommands.put(commands, 4140, f_2.class, req -> gold.makeUpCheckIn(req));
    }

    SCSPLogin login(CSSPLogin req) {
        SCSPLogin resp = new SCSPLogin();
        resp.bindAccountList = new ArrayList<>();
        GallMLoginInfo info = new GallMLoginInfo();
        String account = null;
        try {
            info.readFrom(new JceInputStream(req.loginInfo));
            account = store.accountOf(Long.toString(info.uin), info.loginkey);
        } catch (RuntimeException e) {
            account = null;
        }
        if (account == null) {
            resp.retCode = RET_LOGIN_EXPIRED;
            return resp;
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            keys.put(key, account);
        }
        resp.accountId = info.uin;
        resp.loginkey = key;
        return resp;
    }

    p rules() {
        p resp = new p();
        resp.b = ruleId;
        resp.c = new ArrayList<>();
        for (Task t : tasks.values()) {
            v rule = new v();
            rule.a = t.id;
            rule.b = t.coins;
            rule.c = t.period;
            rule.d = t.limit;
            resp.c.add(rule);
        }
        return resp;
    }

    n balance(c_2 req) {
        n resp = new n();
        Purse purse = purse(req.a, req.b);
        if (purse == null) {
            resp.a = RET_LOGIN_EXPIRED;
            return resp;
        }
        synchronized (this) {
            resp.b = purse.coins;
            resp.c = timesLeft(purse);
        }
        resp.d = ruleId;
        return resp;
    }

    m configs(b_2 req) {
        m resp = new m();
        resp.b = new HashMap<>();
        if (req.a != null && req.a.contains(TASK_CONFIG_KEY)) {
            JSONArray list = new JSONArray();
            try {
                for (Task t : tasks.values()) {
                    list.put(new JSONObject().put("taskId", t.id).put("taskName", t.name));
                }
                resp.b.put(TASK_CONFIG_KEY, new JSONObject().put("task_config_list", list).toString());
            } catch (JSONException e) {
                resp.a = RET_UNKNOWN;
            }
        }
        return resp;
    }

    q records(e_2 req) {
        q resp = new q();
        Purse purse = purse(req.a, req.b);
        if (purse == null) {
            resp.a = RET_LOGIN_EXPIRED;
            return resp;
        }
        resp.b = new ArrayList<>();
        for (Integer id : req.c == null ? new ArrayList<Integer>() : req.c) {
            o record = new o();
            synchronized (this) {
                if (id == CHECK_IN && purse.lastCheckIn > 0) {
                    record.a = purse.daysInRow;
                    record.d = purse.lastCheckIn;
                } else {
                    record.c = RET_UNKNOWN;
                }
            }
            resp.b.add(record);
        }
        return resp;
    }

    s doTask(g_2 req) {
        s resp = new s();
        Purse purse = purse(req.a, req.b);
        Task task = tasks.get(req.c);
        if (purse == null) {
            resp.a = RET_LOGIN_EXPIRED;
            return resp;
        }
        if (task == null) {
            resp.a = RET_UNKNOWN;
            return resp;
        }
        synchronized (this) {
            int done = doneToday(purse).getOrDefault(task.id, 0);
            if (done >= task.limit) {
                resp.a = RET_DONE_TODAY;
                return resp;
            }
            doneToday(purse).put(task.id, done + 1);
            purse.coins += task.coins;
            if (task.id == CHECK_IN) {
                boolean inRow = purse.lastCheckIn > 0 && day(now()).minusDays(1).equals(day(purse.lastCheckIn));
                purse.daysInRow = inRow ? purse.daysInRow + 1 : 1;
                purse.lastCheckIn = now();
            }
            resp.b = task.coins;
            resp.c = purse.coins;
            resp.d = timesLeft(purse);
        }
        resp.e = ruleId;
        return resp;
    }

    l ticket(a req) {
        l resp = new l();
        Task task = tasks.get(req.a);
        if (task == null) {
            resp.a = RET_UNKNOWN;
            return resp;
        }
        String ticket = UUID.randomUUID().toString();
        synchronized (this) {
            tickets.put(ticket, task.id);
        }
        resp.b = task.coins;
        resp.c = now();
        resp.d = ticket.getBytes(StandardCharsets.UTF_8);
        resp.e = ruleId;
        return resp;
    }

    t collect(h_2 req) {
        t resp = new t();
        Purse purse = purse(req.a, req.b);
        if (purse == null) {
            resp.a = RET_LOGIN_EXPIRED;
            return resp;
        }
        synchronized (this) {
            int before = purse.coins;
            boolean refused = false;
            for (byte[] data : req.d == null ? new ArrayList<byte[]>() : req.d) {
                Task task = tasks.get(tickets.remove(new String(data, StandardCharsets.UTF_8)));
                if (task == null) {
                    continue;
                }
                int done = doneToday(purse).getOrDefault(task.id, 0);
                if (done >= task.limit) {
                    refused = true;
                    continue;
                }
                doneToday(purse).put(task.id, done + 1);
                purse.coins += task.coins;
            }
            resp.a = refused && purse.coins == before ? RET_DONE_TODAY : 0;
            resp.b = purse.coins;
            resp.c = timesLeft(purse);
            resp.e = purse.coins - before;
        }
        resp.d = ruleId;
        return resp;
    }

    r makeUpCheckIn(f_2 req) {
        r resp = new r();
        Purse purse = purse(req.a, req.b);
        Task task = tasks.get(CHECK_IN);
        if (purse == null) {
            resp.a = RET_LOGIN_EXPIRED;
            return resp;
        }
        if (req.c != CHECK_IN || task == null) {
            resp.a = RET_UNKNOWN;
            return resp;
        }
        synchronized (this) {
            LocalDate today = day(now());
            if (purse.lastCheckIn <= 0 || !today.minusDays(2).equals(day(purse.lastCheckIn))) {
                resp.a = RET_DONE_TODAY;
                return resp;
            }
            purse.daysInRow++;
            purse.lastCheckIn += 24 * 3600;
            purse.coins += task.coins;
            resp.b = task.coins;
            resp.c = purse.coins;
            resp.d = timesLeft(purse);
        }
        resp.e = ruleId;
        return resp;
    }

    /** The purse of the account a gold request names, when it carries a gold key handed out to it; else null. */
    private synchronized Purse purse(long accountId, String key) {
        String account = key == null ? null : keys.get(key);
        if (account == null || !account.equals(Long.toString(accountId))) {
            return null;
        }
        return purses.computeIfAbsent(account, a -> new Purse());
    }

    /** The times each task was done on the gold clock's day. */
    private static Map<Integer, Integer> doneToday(Purse purse) {
        return purse.done.computeIfAbsent(day(now()), d -> new HashMap<>());
    }

    /** Per task, the times it may still be done today (each day has its own counts). */
    private ArrayList<w> timesLeft(Purse purse) {
        ArrayList<w> left = new ArrayList<>();
        for (Task t : tasks.values()) {
            w record = new w();
            record.a = t.id;
            record.b = (short) Math.max(0, t.limit - doneToday(purse).getOrDefault(t.id, 0));
            left.add(record);
        }
        return left;
    }

    /** The gold clock in seconds: this machine's, shifted by the SHIFT_DAYS setting. */
    private static long now() {
        return System.currentTimeMillis() / 1000 + Long.getLong(SHIFT_DAYS, 0L) * 24 * 3600;
    }

    private static LocalDate day(long seconds) {
        return java.time.Instant.ofEpochSecond(seconds).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
    }
}
