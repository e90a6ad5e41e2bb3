-- The chat server for tests and the start command: Debian's prosody on localhost:5222, TLS
-- required, accounts made by the stand-in backend (prosodyctl register) when it signs a user in.
-- start.sh fills in DIR, the folder of this run's data, certificate and pid file.
daemonize = false
-- CI and the tests may run as root; prosody and prosodyctl then stay root rather than refuse.
run_as_root = true
pidfile = "DIR/prosody.pid"
data_path = "DIR/data"
certificates = "DIR"
admins = { }
modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "offline", "posix" }
c2s_require_encryption = true
authentication = "internal_plain"
storage = "internal"
log = { info = "DIR/prosody.log" }
c2s_ports = { 5222 }
s2s_ports = { }
interfaces = { "127.0.0.1" }
VirtualHost "localhost"
    ssl = { key = "DIR/localhost.key", certificate = "DIR/localhost.crt" }
