-- Prosody (Debian's, the real XMPP server) for the app's ready and draft rooms on this machine.
-- stubs/start copies it to stubs/run with @RUN@ set to that folder's path.
pidfile = "@RUN@/prosody.pid"
data_path = "@RUN@/prosody-data"
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
log = { info = "@RUN@/prosody.log" }
certificates = "@RUN@"
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "posix" }
modules_disabled = { "s2s" }
authentication = "internal_hashed"
c2s_require_encryption = false

-- DraftingActivity: SecurityMode.disabled
VirtualHost "chat-server.example"
Component "conference.chat-server.example" "muc"
    muc_room_locking = false

-- ReadyActivity: SecurityMode.required
VirtualHost "xmpp.example"
    c2s_require_encryption = true
    ssl = { key = "@RUN@/xmpp.example.key"; certificate = "@RUN@/xmpp.example.crt" }
Component "conference.chat.example" "muc"
    muc_room_locking = false
