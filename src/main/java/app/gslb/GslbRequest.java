package app.gslb;

/**
 * The constructor chosen sets the mode: hosts alone sets ipMode true, hosts with a listener sets
 * it false, and a single host sets retry false.
 */
public class GslbRequest {
    public String[] hosts;
    public gslbapi.GslbClient.HostsListener listener;
    public String host;
    public gslbapi.GslbClient.HostCallback callback;
    public boolean retry;
    public boolean ipMode;

    public GslbRequest(String[] hosts, gslbapi.GslbClient.DnsCallback dnsCallback) {
        this.hosts = hosts;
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
