/*
 * Holds the data returned by the login and qr_verify calls: an access token, its type, and a
 * nested User with the account's counters, scores, identifiers and credentials. Both classes are
 * plain holders. Each getter and setter reads or writes one field with no checks or conversion, so
 * whatever values fill them come back unchanged. Types vary from field to field (int, double,
 * String, Object), so callers must handle each field by its declared type.
 */
package com.milelix.recovery.bean;

public class LoginDataBean {

    /**
     * The token and its type are kept as separate strings. Nothing here joins them into a header
     * value, so a caller building an Authorization header has to do that itself.
     */
    private String access_token;
    private String token_type;
    /**
     * Stays null until set. getUser returns it as is, so a response without user data leaves
     * callers with null to check.
     */
    private User user;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }


    /**
     * Static nested class, so it can be created without a LoginDataBean instance and holds no
     * reference to one. Its fields come in two groups, the second declared after the first group's
     * accessors. Java ignores declaration order, so this split changes nothing at runtime.
     */
    public static class User {

        private int id;
        private int code;
        /**
         * Fields typed Object, such as client_id, areaCode, birthday and deleted_at, accept any
         * runtime type. Callers must check that type before casting, and an unset one is null.
         */
        private Object client_id;
        private String line_id;
        /**
         * An int counter that is never set stays 0, so an unset count reads the same as a real
         * zero. Use a wrapper type if that difference ever matters.
         */
        private int play_cishu;
        private int play_jifen;
        private String phone;
        private int give_play_count;
        private int cash_count;
        private int mcj_count;
        private int mcj_all_score;
        /**
         * password, pay_password and WM_password are held exactly as received. Nothing in this
         * class hides or clears them, and their getters return them unchanged.
         */
        private String password;
        private int brand_id;
        private int remaining_play_count;
        private int remaining_free_play_count;
        private Object areaCode;
        private int recovery_all_score;
        private int consume_all_score;
        /**
         * score is the only double field in User, so it keeps fractions. For example, 12.5 stays
         * 12.5, whereas int fields such as recovery_all_score hold whole numbers only.
         */
        private double score;
        private Object birthday;
        private int balance;
        private int marbles;
        private int score_send_ratio;
        private int level;
        private String pay_password;
        private String nickname;
        private String avatar;
        /**
         * created_at, updated_at and last_login_time are plain strings with no parsing or format
         * check here, so callers comparing them must parse them first.
         */
        private String created_at;
        private String updated_at;
        private Object deleted_at;
        private String last_login_time;
        private Object agent_code;
        private int agent;
        private Object agent_id;
        /**
         * royal_id, BTG_id and ATG_id are Strings, while WM_id, DG_id and Casino_id are Object, so
         * callers need different handling for their getters.
         */
        private String royal_id;
        private String BTG_id;
        private String ATG_id;
        private Object WM_id;
        private Object WM_password;
        private int jifen_cishu;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        /**
         * Returns whatever object was stored, possibly null. A cast to a concrete type fails at
         * runtime if the stored type differs.
         */
        public Object getClient_id() {
            return client_id;
        }

        public void setClient_id(Object client_id) {
            this.client_id = client_id;
        }

        public String getLine_id() {
            return line_id;
        }

        public void setLine_id(String line_id) {
            this.line_id = line_id;
        }

        public int getPlay_cishu() {
            return play_cishu;
        }

        public void setPlay_cishu(int play_cishu) {
            this.play_cishu = play_cishu;
        }

        public int getPlay_jifen() {
            return play_jifen;
        }

        public void setPlay_jifen(int play_jifen) {
            this.play_jifen = play_jifen;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getGive_play_count() {
            return give_play_count;
        }

        public void setGive_play_count(int give_play_count) {
            this.give_play_count = give_play_count;
        }

        public int getCash_count() {
            return cash_count;
        }

        public void setCash_count(int cash_count) {
            this.cash_count = cash_count;
        }

        public int getMcj_count() {
            return mcj_count;
        }

        public void setMcj_count(int mcj_count) {
            this.mcj_count = mcj_count;
        }

        public int getMcj_all_score() {
            return mcj_all_score;
        }

        public void setMcj_all_score(int mcj_all_score) {
            this.mcj_all_score = mcj_all_score;
        }

        public String getPassword() {
            return password;
        }

        /**
         * Stores the value as given, including null or empty. No hashing or trimming happens here.
         */
        public void setPassword(String password) {
            this.password = password;
        }

        public int getBrand_id() {
            return brand_id;
        }

        public void setBrand_id(int brand_id) {
            this.brand_id = brand_id;
        }

        public int getRemaining_play_count() {
            return remaining_play_count;
        }

        public void setRemaining_play_count(int remaining_play_count) {
            this.remaining_play_count = remaining_play_count;
        }

        public int getRemaining_free_play_count() {
            return remaining_free_play_count;
        }

        public void setRemaining_free_play_count(int remaining_free_play_count) {
            this.remaining_free_play_count = remaining_free_play_count;
        }

        public Object getAreaCode() {
            return areaCode;
        }

        public void setAreaCode(Object areaCode) {
            this.areaCode = areaCode;
        }

        public int getRecovery_all_score() {
            return recovery_all_score;
        }

        public void setRecovery_all_score(int recovery_all_score) {
            this.recovery_all_score = recovery_all_score;
        }

        public int getConsume_all_score() {
            return consume_all_score;
        }

        public void setConsume_all_score(int consume_all_score) {
            this.consume_all_score = consume_all_score;
        }

        /**
         * Returns the raw double. Any formatting for display, such as rounding, is left to the
         * caller.
         */
        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public Object getBirthday() {
            return birthday;
        }

        public void setBirthday(Object birthday) {
            this.birthday = birthday;
        }

        public int getBalance() {
            return balance;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public int getMarbles() {
            return marbles;
        }

        public void setMarbles(int marbles) {
            this.marbles = marbles;
        }

        public int getScore_send_ratio() {
            return score_send_ratio;
        }

        public void setScore_send_ratio(int score_send_ratio) {
            this.score_send_ratio = score_send_ratio;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getPay_password() {
            return pay_password;
        }

        public void setPay_password(String pay_password) {
            this.pay_password = pay_password;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public Object getDeleted_at() {
            return deleted_at;
        }

        public void setDeleted_at(Object deleted_at) {
            this.deleted_at = deleted_at;
        }

        public String getLast_login_time() {
            return last_login_time;
        }

        public void setLast_login_time(String last_login_time) {
            this.last_login_time = last_login_time;
        }

        public Object getAgent_code() {
            return agent_code;
        }

        public void setAgent_code(Object agent_code) {
            this.agent_code = agent_code;
        }

        public int getAgent() {
            return agent;
        }

        public void setAgent(int agent) {
            this.agent = agent;
        }

        public Object getAgent_id() {
            return agent_id;
        }

        public void setAgent_id(Object agent_id) {
            this.agent_id = agent_id;
        }

        public String getRoyal_id() {
            return royal_id;
        }

        public void setRoyal_id(String royal_id) {
            this.royal_id = royal_id;
        }

        public String getBTG_id() {
            return BTG_id;
        }

        public void setBTG_id(String BTG_id) {
            this.BTG_id = BTG_id;
        }

        public String getATG_id() {
            return ATG_id;
        }

        public void setATG_id(String ATG_id) {
            this.ATG_id = ATG_id;
        }

        public Object getWM_id() {
            return WM_id;
        }

        public void setWM_id(Object WM_id) {
            this.WM_id = WM_id;
        }

        public Object getWM_password() {
            return WM_password;
        }

        public void setWM_password(Object WM_password) {
            this.WM_password = WM_password;
        }

        public int getJifen_cishu() {
            return jifen_cishu;
        }

        public void setJifen_cishu(int jifen_cishu) {
            this.jifen_cishu = jifen_cishu;
        }

        /**
         * Second group of fields, read and written through the accessors below in the same
         * one-field pattern as the first group.
         */
        private int yafen;
        private int mjq;
        private Object DG_id;
        private int agent_status;
        /**
         * agent_ratio is a String, not a number. A caller doing arithmetic must parse it first,
         * and a non-numeric or null value fails at that point rather than here.
         */
        private String agent_ratio;
        /**
         * checkout, last_checkout and checkout_transfer are Strings, while checkout_id and
         * last_checkout_time are Object, so callers must treat the checkout data according to each
         * field's type.
         */
        private String checkout;
        private Object checkout_id;
        private String last_checkout;
        private Object last_checkout_time;
        private String checkout_transfer;
        /**
         * three_game_score and agent_send_score hold scores as Strings, unlike the int and double
         * score fields, so summing them with those needs parsing first.
         */
        private String three_game_score;
        private Object last_platform;
        private String agent_send_score;
        private Object Casino_id;

        /**
         * None of these accessors checks ranges, so a negative value set here comes back
         * unchanged.
         */
        public int getYafen() {
            return yafen;
        }

        public void setYafen(int yafen) {
            this.yafen = yafen;
        }

        public int getMjq() {
            return mjq;
        }

        public void setMjq(int mjq) {
            this.mjq = mjq;
        }

        public Object getDG_id() {
            return DG_id;
        }

        public void setDG_id(Object DG_id) {
            this.DG_id = DG_id;
        }

        /**
         * agent_status is an int whose values are not checked here, so any integer set is returned
         * as is.
         */
        public int getAgent_status() {
            return agent_status;
        }

        public void setAgent_status(int agent_status) {
            this.agent_status = agent_status;
        }

        public String getAgent_ratio() {
            return agent_ratio;
        }

        public void setAgent_ratio(String agent_ratio) {
            this.agent_ratio = agent_ratio;
        }

        public String getCheckout() {
            return checkout;
        }

        public void setCheckout(String checkout) {
            this.checkout = checkout;
        }

        public Object getCheckout_id() {
            return checkout_id;
        }

        public void setCheckout_id(Object checkout_id) {
            this.checkout_id = checkout_id;
        }

        public String getLast_checkout() {
            return last_checkout;
        }

        public void setLast_checkout(String last_checkout) {
            this.last_checkout = last_checkout;
        }

        public Object getLast_checkout_time() {
            return last_checkout_time;
        }

        public void setLast_checkout_time(Object last_checkout_time) {
            this.last_checkout_time = last_checkout_time;
        }

        public String getCheckout_transfer() {
            return checkout_transfer;
        }

        public void setCheckout_transfer(String checkout_transfer) {
            this.checkout_transfer = checkout_transfer;
        }

        public String getThree_game_score() {
            return three_game_score;
        }

        public void setThree_game_score(String three_game_score) {
            this.three_game_score = three_game_score;
        }

        public Object getLast_platform() {
            return last_platform;
        }

        public void setLast_platform(Object last_platform) {
            this.last_platform = last_platform;
        }

        public String getAgent_send_score() {
            return agent_send_score;
        }

        public void setAgent_send_score(String agent_send_score) {
            this.agent_send_score = agent_send_score;
        }

        public Object getCasino_id() {
            return Casino_id;
        }

        /**
         * The parameter differs from the field only in the case of its first letter, so the plain
         * assignment reaches the field without this. Renaming either one to match the other would
         * make the assignment write the parameter to itself and leave the field unchanged.
         */
        public void setCasino_id(Object casino_id) {
            Casino_id = casino_id;
        }
    }
}
