/*
 * Asks the Modrinth API for a project's version list, picks the first entry whose version_type the
 * configured minimum channel allows, and compares its version_number with the running plugin's
 * version. checkAndStore runs the request on the calling thread, caches the Result and logs
 * changes; checkAsync runs it on a scheduler worker thread. Readers such as isUpdateAvailable see
 * only the cached Result. The JSON is scanned by small helpers that split the array into objects
 * and pull string fields from each.
 */
package de.branotor.progressiontools.update;

import de.branotor.progressiontools.Main;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

/**
 * Update check via Modrinth Labrinth API.
 *
 * Uses: GET <modrinth.api_url>/project/<project>/version, api_url defaulting to https://api.modrinth.com/v2
 * Compares the plugin's current version (plugin.yml) with the latest version_number
 * (optionally filtered by version_type: beta/alpha).
 */
public final class ModrinthUpdateChecker {

    public record Result(
        boolean success,
        boolean updateAvailable,
        String currentVersion,
        String latestVersion,
        String projectUrl,
        String error
    ) {}

    private enum MinChannel {
        RELEASE, BETA, ALPHA;

        /**
         * Null and unrecognised names both fall back to BETA, so a typo in min_channel still
         * allows beta and release builds.
         */
        static MinChannel parse(String s) {
            if (s == null) return BETA;
            String v = s.trim().toLowerCase(Locale.ROOT);
            return switch (v) {
                case "release", "stable" -> RELEASE;
                case "beta" -> BETA;
                case "alpha" -> ALPHA;
                default -> BETA;
            };
        }

        /**
         * ALPHA accepts any type, BETA accepts beta and release, RELEASE accepts only release; an
         * entry with no version_type passes unless the channel is RELEASE.
         */
        boolean allows(String versionType) {
            if (versionType == null) return this != RELEASE; // unknown/not provided: treat as beta-ish
            String t = versionType.trim().toLowerCase(Locale.ROOT);
            if (this == ALPHA) return true;
            if (this == BETA) return t.equals("beta") || t.equals("release");
            return t.equals("release");
        }
    }

    private static final Duration HTTP_TIMEOUT = Duration.ofSeconds(12);

    private final Main plugin;
    private final HttpClient http;

    /**
     * Volatile because a scheduler worker thread writes these while other threads, such as the
     * join listener's, read them.
     */
    private volatile Result lastResult;
    private volatile String lastLoggedLatest;
    private volatile String lastLoggedError;

    public ModrinthUpdateChecker(Main plugin) {
        this.plugin = plugin;
        this.http = HttpClient.newBuilder()
            .connectTimeout(HTTP_TIMEOUT)
            .build();
    }

    public Result lastResult() {
        return lastResult;
    }

    public boolean isUpdateAvailable() {
        Result r = lastResult;
        return r != null && r.success() && r.updateAvailable();
    }

    /**
     * update.enabled wins; only when it is absent is update_check.enabled read, and with neither
     * set the check is on.
     */
    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("update.enabled", plugin.getConfig().getBoolean("update_check.enabled", true));
    }

    /** Run the update check asynchronously and log the result to the console. */
    public void checkAsync() {
        if (!isEnabled()) return;
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> checkAndStore(true));
    }

    /** Run check immediately on the current thread. */
    public Result checkAndStore(boolean logToConsole) {
        // When disabled, the previous cached result is returned unchanged, which is null if no
        // check has run yet.
        if (!isEnabled()) return lastResult;

        // The old result is kept before overwriting so logResult can tell whether the newest
        // version differs from the last check.
        Result prev = lastResult;
        Result r = checkNow();
        lastResult = r;

        if (logToConsole) {
            logResult(prev, r);
        }
        return r;
    }

    private void logResult(Result prev, Result r) {
        if (r == null) return;

        if (r.success() && r.updateAvailable()) {
            String latest = safe(r.latestVersion());
            // Counts as changed when the previous check failed, saw no update, or named a
            // different version; for example 1.2.0 after 1.1.0 is a change, a repeat of 1.2.0 is
            // not.
            boolean changed = prev == null
                || !prev.success()
                || !prev.updateAvailable()
                || !safe(prev.latestVersion()).equals(latest);

            // lastLoggedLatest is never cleared, so a version is warned about at most once per
            // instance even if failed checks come between.
            if (changed && (lastLoggedLatest == null || !lastLoggedLatest.equals(latest))) {
                lastLoggedLatest = latest;
                plugin.getLogger().warning("Update verfuegbar: " + r.currentVersion() + " -> " + r.latestVersion() + " | " + r.projectUrl());
            }
            return;
        }

        if (!r.success() && r.error() != null) {
            String err = r.error();
            // Errors are deduplicated by exact message text, so a repeated timeout logs once until
            // a different error appears; a successful check without an update logs nothing.
            if (lastLoggedError == null || !lastLoggedError.equals(err)) {
                lastLoggedError = err;
                plugin.getLogger().warning("Modrinth Update-Check fehlgeschlagen: " + err);
            }
        }
    }

    private Result checkNow() {
        final String current = safe(plugin.getDescription().getVersion());
        final String projectIdOrSlug = safe(
            plugin.getConfig().getString("modrinth.project",
                plugin.getConfig().getString("update_check.project_id", "rZh1DH5s"))
        );

        // A blank project id fails without any network request, and projectUrl stays null in that
        // result.
        if (projectIdOrSlug.isBlank()) {
            return new Result(false, false, current, null, null, "modrinth.project ist leer");
        }

        MinChannel minChannel = MinChannel.parse(plugin.getConfig().getString("modrinth.min_channel", "beta"));

        String apiBase = plugin.getConfig().getString("modrinth.api_url", "https://api.modrinth.com/v2");
        String apiUrl = apiBase + "/project/" + projectIdOrSlug + "/version";
        String projectUrl = "https://modrinth.com/project/" + projectIdOrSlug;

        try {
            HttpRequest req = HttpRequest.newBuilder()
                .GET()
                .uri(URI.create(apiUrl))
                .timeout(HTTP_TIMEOUT)
                .header("User-Agent", "ProgressionTools/" + current + " (update-check)")
                .build();

            HttpResponse<String> resp = http.send(req, HttpResponse.BodyHandlers.ofString());
            // Any status outside 200 to 299 is reported as a failure carrying just the code, such
            // as HTTP 404.
            if (resp.statusCode() < 200 || resp.statusCode() >= 300) {
                return new Result(false, false, current, null, projectUrl, "HTTP " + resp.statusCode());
            }

            String body = resp.body();
            String latest = extractLatestVersionNumber(body, minChannel);

            if (latest == null || latest.isBlank()) {
                return new Result(false, false, current, null, projectUrl, "keine passende version_number gefunden (min_channel=" + minChannel.name().toLowerCase(Locale.ROOT) + ")");
            }

            // An update is flagged only when the remote version sorts strictly above the running
            // one, so an older or equal remote never counts.
            boolean update = compareVersions(latest, current) > 0;
            return new Result(true, update, current, latest, projectUrl, null);
        } catch (Exception ex) {
            return new Result(false, false, current, null, projectUrl, ex.getClass().getSimpleName() + ": " + ex.getMessage());
        }
    }

    /**
     * Find the first entry that matches filters, then return its version_number.
     * This is a lightweight JSON parse without adding new dependencies.
     */
    private static String extractLatestVersionNumber(String json, MinChannel minChannel) {
        if (json == null) return null;

        // Split into top-level objects so we can check version_type and then version_number.
        List<String> objs = splitTopLevelObjects(json);
        // Objects are tried in the order the response lists them, and the first whose type passes
        // and has a non-blank version_number is taken as the latest.
        for (String obj : objs) {
            String type = extractJsonStringField(obj, "version_type");
            if (!minChannel.allows(type)) continue;

            String v = extractJsonStringField(obj, "version_number");
            if (v == null || v.isBlank()) continue;

            return v.trim();
        }

        // No entry passes the channel filter, so there is no update for this channel.
        return null;
    }

    /**
     * Returns each depth-0 JSON object as its own substring, nested objects included; for
     * [{"a":{"b":1}},{"c":2}] it yields {"a":{"b":1}} and {"c":2}.
     */
    private static List<String> splitTopLevelObjects(String json) {
        List<String> out = new ArrayList<>();
        if (json == null) return out;

        int i = 0;
        // skip until first '{'
        while (i < json.length() && json.charAt(i) != '{') i++;

        boolean inStr = false;
        boolean esc = false;
        int depth = 0;
        int start = -1;

        for (; i < json.length(); i++) {
            char c = json.charAt(i);
            // Inside a string, braces are ignored and a backslash shields the next character, so
            // an escaped quote does not end the string.
            if (inStr) {
                if (esc) {
                    esc = false;
                } else if (c == '\\') {
                    esc = true;
                } else if (c == '\"') {
                    inStr = false;
                }
                continue;
            }

            if (c == '\"') {
                inStr = true;
                continue;
            }

            if (c == '{') {
                if (depth == 0) start = i;
                depth++;
                continue;
            }

            if (c == '}') {
                depth--;
                if (depth == 0 && start >= 0) {
                    out.add(json.substring(start, i + 1));
                    start = -1;
                }
                continue;
            }
        }

        return out;
    }

    /**
     * Returns the string value at the first occurrence of the quoted key anywhere in obj, or null
     * when the key is absent, its value is not a string (a number or null), or the string never
     * closes.
     */
    private static String extractJsonStringField(String obj, String key) {
        if (obj == null || key == null) return null;
        String needle = "\"" + key + "\"";
        int idx = obj.indexOf(needle);
        if (idx < 0) return null;
        int colon = obj.indexOf(':', idx);
        if (colon < 0) return null;

        int i = colon + 1;
        while (i < obj.length()) {
            char c = obj.charAt(i);
            if (c == ' ' || c == '\n' || c == '\r' || c == '\t') i++;
            else break;
        }
        if (i >= obj.length() || obj.charAt(i) != '\"') return null;
        int start = i + 1;

        StringBuilder sb = new StringBuilder();
        boolean esc = false;
        for (int p = start; p < obj.length(); p++) {
            char c = obj.charAt(p);
            // An escaped character is kept as-is without translation, so \" becomes a quote and \n
            // becomes the letter n.
            if (esc) {
                sb.append(c);
                esc = false;
                continue;
            }
            if (c == '\\') {
                esc = true;
                continue;
            }
            if (c == '\"') {
                return sb.toString();
            }
            sb.append(c);
        }
        return null;
    }

    private static String safe(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * Compares versions like 1.0.0, 1.0.1-beta.4, 1.0.1-rc.1.
     * Rule: release > rc > beta > snapshot/alpha (same base version).
     */
    static int compareVersions(String a, String b) {
        // Returns a positive number when a is newer, negative when older, and zero only when both
        // raw strings are identical after trimming.
        ParsedVersion pa = ParsedVersion.parse(a);
        ParsedVersion pb = ParsedVersion.parse(b);
        return pa.compareTo(pb);
    }

    private record ParsedVersion(List<Integer> parts, int tagRank, int tagNumber, String raw) implements Comparable<ParsedVersion> {
        @Override
        public int compareTo(ParsedVersion o) {
            // Numeric parts are compared one by one with missing ones counted as 0, so 1.2 and
            // 1.2.0 tie here and 1.10 beats 1.9.
            int max = Math.max(parts.size(), o.parts.size());
            for (int i = 0; i < max; i++) {
                int ai = i < parts.size() ? parts.get(i) : 0;
                int bi = i < o.parts.size() ? o.parts.get(i) : 0;
                if (ai != bi) return Integer.compare(ai, bi);
            }
            // With equal numbers the tag decides: 1.0.1-beta.4 ranks 1 and 1.0.1-rc.1 ranks 2, so
            // the rc is newer, and plain 1.0.1 at rank 3 beats both.
            if (tagRank != o.tagRank) return Integer.compare(tagRank, o.tagRank);
            // Within the same tag kind the first number in the tag decides, so beta.4 is newer
            // than beta.3.
            if (tagNumber != o.tagNumber) return Integer.compare(tagNumber, o.tagNumber);
            // fallback: lexicographic
            return raw.compareTo(o.raw);
        }

        static ParsedVersion parse(String input) {
            String raw = input == null ? "" : input.trim();
            String v = raw.toLowerCase(Locale.ROOT);
            if (v.startsWith("v")) v = v.substring(1);

            String main = v;
            String tag = null;
            // Only the first dash splits, so in 1.0.0-beta-2 the tag is beta-2 and its number is
            // 2.
            int dash = v.indexOf('-');
            if (dash >= 0) {
                main = v.substring(0, dash);
                tag = v.substring(dash + 1);
            }

            List<Integer> parts = new ArrayList<>();
            for (String p : main.split("\\.")) {
                parts.add(parseIntLeading(p));
            }

            int tagRank;
            int tagNum;
            if (tag == null || tag.isBlank()) {
                tagRank = 3; // release
                tagNum = 0;
            } else {
                String t = tag.trim();
                // Checks run in this order, so a tag containing both alpha and beta ranks 0;
                // unknown tags rank 4, above a plain release.
                if (t.contains("snapshot") || t.contains("alpha")) tagRank = 0;
                else if (t.contains("beta")) tagRank = 1;
                else if (t.contains("rc")) tagRank = 2;
                else tagRank = 4;
                tagNum = extractFirstInt(t);
            }

            return new ParsedVersion(parts, tagRank, tagNum, raw);
        }

        private static final Pattern FIRST_NUMBER = Pattern.compile("(\\d+)");

        /**
         * Takes the first digit run anywhere in the segment, so 2b gives 2 and x gives 0; a run
         * too large for int also gives 0.
         */
        private static int parseIntLeading(String s) {
            if (s == null || s.isBlank()) return 0;
            Matcher m = FIRST_NUMBER.matcher(s);
            if (!m.find()) return 0;
            try { return Integer.parseInt(m.group(1)); } catch (Exception ignored) { return 0; }
        }

        private static int extractFirstInt(String s) {
            if (s == null) return 0;
            Matcher m = FIRST_NUMBER.matcher(s);
            if (!m.find()) return 0;
            try { return Integer.parseInt(m.group(1)); } catch (Exception ignored) { return 0; }
        }
    }
}
