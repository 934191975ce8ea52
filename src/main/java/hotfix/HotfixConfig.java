package hotfix;

import od.NotNull;

/**
 * 热更新配置。两项都是设置，读自 Java 系统属性：
 * hotfix.enabled (HOTFIX_ENABLED，未设为 false 即开启) 与 hotfix.base_url (热更新服务端地址)。
 */
public final class HotfixConfig {
    @NotNull
    public static final HotfixConfig INSTANCE = new HotfixConfig();

    private HotfixConfig() {
    }

    public final boolean isEnabled() {
        return !"false".equalsIgnoreCase(System.getProperty("hotfix.enabled"));
    }

    @NotNull
    public final String baseUrl() {
        return System.getProperty("hotfix.base_url", "");
    }
}
