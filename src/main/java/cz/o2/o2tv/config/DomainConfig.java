/*
 * Exposes a fixed pair of domain names; the getter returns the shared array itself.
 */
package cz.o2.o2tv.config;

public final class DomainConfig {

    public static final DomainConfig INSTANCE = new DomainConfig();
    private static final String[] DOMAINS = {"mediaportal.example", "media-portal.example"};

	private DomainConfig() {
	}

	public final String[] getDomains() {
		return DOMAINS;
	}
}
