package com.lanrilor.tunnel.client.fsm;

import android.os.Bundle;

import androidx.core.util.Pools;

import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.VpnLogger;

/**
 * <p>
 * This class provides events which can be posted to the state machine.
 * The users of these events must stick to this contract.
 * Additional Event data can be sent along with the event.
 * </p>
 */
public final class TunnelEventsContract {

    /**
     * Holds at most 10 idle events for reuse; recycled events beyond that are not kept.
     */
    private static final Pools.SynchronizedPool<Event> pool = new Pools.SynchronizedPool<>(10);

    /**
     * <p>
     * Always use this method to obtain an event, if you want
     * to optimize memory usage and avoid gc.
     * </p>
     * @param type type of event
     * @return a pooled or new event of the given type
     */
    public static Event obtain(EventType type) {
        // Reuses a pooled event when one is available; otherwise a new event is allocated.
        Event event = pool.acquire();
        if (event != null) {
            // A pooled event comes back with its type set to UNKNOWN and its data cleared, so only
            // the type needs setting.
            event.setType(type);
            return event;
        }
        return new Event(type);
    }

    /**
     * <p>
     * Always use this method to recycle events, to free up
     * resources. If this method is not called, then the event object
     * goes to the java garbage collector.
     * </p>
     * @param event the event to return to the pool
     */
    public static void recycle(Event event) {
        try {
            // Reset before pooling, so that no data from the previous use leaks into the next
            // obtain.
            event.reset();
            pool.release(event);
        } catch (IllegalStateException exc) {
            // Logged rather than rethrown so that callers do not crash
            VpnLogger.errorWithException("Got an exception while pooling. Exc: " + exc, exc);
        }
    }

    public static class Event {
        private EventType type;
        private Bundle data;

        /**
         * <p>
         * Clear all data. Not to be invoked directly.
         * </p>
         */
        protected void reset() {
            type = EventType.UNKNOWN;
            // The bundle is cleared in place, so a bundle passed in through setData is emptied
            // too.
            data.clear();
        }
        public EventType getType() {
            return type;
        }
        public Bundle getData() {
            return data;
        }
        protected void setType(EventType type) {
            this.type = type;
        }
        public void setData(Bundle data) {
            // Data must never be null, because reset and getData callers rely on a bundle being
            // present.
            GeneralUtil.checkCondition(data != null);
            this.data = data;
        }
        @Override
        public String toString() {
            return type.toString();
        }

        private Event(EventType type) {
            data = new Bundle();
            this.type = type;
        }

    }

    /**
     * <p>
     * Types of events which the state-machine handles.
     * NOTE: Follow the CATEGORY as set, while adding new events.
     * Do not add events in the middle.
     * </p>
     */
    public enum EventType {

        /**
         * Type of a recycled event, so a stale event is recognizable.
         */
        UNKNOWN,

        // Native command results
        NATIVE_CMD_INIT_SUCCESS,
        NATIVE_CMD_INIT_FAILED,
        NATIVE_CMD_CONNECT_TO_SERVER_SUCCESS,
        NATIVE_CMD_CONNECT_TO_SERVER_FAILED,
        NATIVE_CMD_CONFIG_TUNNEL_SUCCESS,
        NATIVE_CMD_CONFIG_TUNNEL_FAILED,
        NATIVE_CMD_CLEANUP_TUNNEL_SUCCESS,
        NATIVE_CMD_CLEANUP_TUNNEL_FAILED,
        NATIVE_CMD_DISCONNECT_SUCCESS,
        NATIVE_CMD_DISCONNECT_FAILED,
        NATIVE_CMD_DEINIT_SUCCESS,
        NATIVE_CMD_DEINIT_FAILED,
        NATIVE_CMD_START_NAT_SUCCESS,
        NATIVE_CMD_START_NAT_FAILED,
        NATIVE_CMD_STOP_NAT_SUCCESS,
        NATIVE_CMD_STOP_NAT_FAILED,
        NATIVE_CMD_SET_SERVER_CONFIG_SUCCESS,
        NATIVE_CMD_SET_SERVER_CONFIG_FAILED,

        // Profile and connection events
        PREPARE_ON_ENTRY,
        PREPARED_ON_ENTRY,
        NEW_TUNNEL_CONFIGURATION,
        TUNNEL_CONFIG_ERROR,
        DISCONNECT_NOTIFICATION,
        SERVER_CONNECTION_LOST,
        KEYCHAIN_SERVER_CONNECTION_FAILED,
        VPN_PERMISSION_NOT_GRANTED,
        USER_SELECTED_PROFILE,
        USER_DISCONNECT,

        // Permission events
        USER_PERMISSION_GRANTED,
        USER_PERMISSION_NOT_GRANTED,
        CERT_PERMISSION_GRANTED,
        CERT_PERMISSION_NOT_GRANTED,

        // Network events
        NETWORK_DOWN,
        NETWORK_UP,

        // Profile list events
        TUNNEL_PROFILE_LIST_FETCHED,
        TUNNEL_PROFILE_UPDATED,
        TUNNEL_PROFILE_REMOVED,

        // Enterprise wipe event
        ENTERPRISE_WIPE,

        // Retry events
        CONNECTION_RETRY_TIMER_EXPIRED,
        CONNECTION_RETRY_TIMER_MAX_INTERVAL_EXCEEDED,
        ALLOWLISTED_APPS_EMPTY,
        ONDEMAND_TUNNEL_SESSION_REQD,

        // Compliance check events
        DEVICE_NOT_COMPLIANT,
        TAMPERING_DETECTED,
        NO_ALLOW_LISTED_APP_INSTALLED,

        // NAT setup event
        SETUP_NAT,

        // Onboarding event
        ONBOARDING_COMPLETE,

        // Knox SDK events
        KNOX_ON_CREATE,
        KNOX_PROXY_CONNECTIONS_CLOSED,
        KNOX_MANAGE_SERVER_CONNECTION,

        // Network Connectivity check complete event
        CHECK_CONNECTIVITY_COMPLETED,
        TRUSTED_NETWORK_URL_PROBE_COMPLETE,

        //Trusted Network Connection Event
        TUNNEL_MODE_CHANGED,

        // Manual connection events
        MANUAL_CONNECT,
        MANUAL_DISCONNECT,
    }

    public enum ErrorCode {
        UNKNOWN,
        ANCHOR_APP_NOT_ENROLLED,
        USER_PERMISSION_NOT_GRANTED,
        CERT_PERMISSION_NOT_GRANTED,
        USER_PERMISSION_FAILED,
        INIT_OR_CONNECT_FAILED,
        DE_INIT_FAILED,
        NO_CONNECTIVITY,
        PEER_RESET,
        HOST_UNREACHABLE,
        INVALID_ARGUMENT,
        SERVER_FULL,
        CONNECTION_CLOSED,
        CONNECTION_REFUSED,
        CONNECTION_TIMEOUT,
        INVALID_SERVER_CONFIG,
        INVALID_SERVER_CONFIG_IN_PER_APP_MODE,
        INVALID_TUNNEL_CONFIG,
        INVALID_SOCKET,
        NO_ALLOWLISTED_APPS,
        USER_DISCONNECTED,
        TUNNEL_PROFILE_REMOVED,
        PORT_UNREACHABLE,
        UNKNOWN_HOST,
        INVALID_TUN_IP_ADDR,
        INVALID_TUN_NETMASK,
        DEVICE_NOT_COMPLIANT,
        TAMPERING_DETECTED,
        NO_ALLOWLISTED_APP_INSTALLED,
        START_NAT_FAILED,
        SERVER_NOT_SOCKS5,
        SSL_EXCEPTION,
    }

}
