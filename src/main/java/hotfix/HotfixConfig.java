/*
 * Reads the hotfix settings from Java system properties on every call, so a property set or
 * cleared later takes effect at once; the single instance holds no state.
 */
package hotfix;

import org.jetbrains.annotations.NotNull;

/**
 * 热更新配置。各项都是设置，读自 Java 系统属性：
 * hotfix.enabled (HOTFIX_ENABLED，未设为 false 即开启)、hotfix.base_url (热更新服务端地址)
 * 与 hotfix.public_key (补丁签名的 Ed25519 公钥，默认为内置公钥)。
 */
public final class HotfixConfig {
    @NotNull
    public static final HotfixConfig INSTANCE = new HotfixConfig();

    private HotfixConfig() {
    }

    public final boolean isEnabled() {
        // An unset property or any value other than "false" (in any case) counts as enabled.
        return !"false".equalsIgnoreCase(System.getProperty("hotfix.enabled"));
    }

    @NotNull
    public final String baseUrl() {
        // Empty when the property is unset.
        return System.getProperty("hotfix.base_url", "");
    }

    @NotNull
    public final String publicKey() {
        return System.getProperty("hotfix.public_key", "MCowBQYDK2VwAyEAzl8aQrsBNL/VDCjZwpbDqyEVEib9v+vez74EEnYEl3I=");
    }
}
