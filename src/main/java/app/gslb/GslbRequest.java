package app.gslb;

/**
 * The constructor chosen sets the mode: hosts with a DNS callback set ipMode true, hosts with a
 * listener set it false, and a single host sets retry false.
 */
public class GslbRequest {
    public String[] hosts;
    public gslbapi.GslbClient.HostsListener listener;
    public String host;
    public gslbapi.GslbClient.HostCallback callback;
    public gslbapi.GslbClient.DnsCallback dnsCallback;
    public boolean retry;
    public boolean ipMode;

    public GslbRequest(String[] hosts, gslbapi.GslbClient.DnsCallback dnsCallback) {
        this.hosts = hosts;
        this.dnsCallback = dnsCallback;
        ipMode = true;
    }


    public GslbRequest(String[] hosts, gslbapi.GslbClient.HostsListener listener) {
        this.hosts = hosts;
        this.listener = listener;
        ipMode = false;
    }


    public GslbRequest(String host, gslbapi.GslbClient.HostCallback listener) {
        this.host = host;
        this.callback = listener;
        retry = false;

    }
}
