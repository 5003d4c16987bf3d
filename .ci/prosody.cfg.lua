-- Prosody for the tests and the start: XMPP (c2s) on 127.0.0.1:5222 only, STARTTLS required, no s2s, no HTTP.
-- The data dir comes from $PROSODY_DATA (default /tmp/xiaobai-prosody); it holds the certificate for
-- "localhost" (localhost.crt, localhost.key) that .ci/prosody makes; users are made with
-- prosodyctl register. The domain "localhost" is what the tests set as SmackImpl.VB_SERVER_NAME.
--   export PROSODY_DATA=/tmp/xiaobai-prosody; mkdir -p "$PROSODY_DATA"
--   prosodyctl --config .ci/prosody.cfg.lua register xiaobai_user localhost xiaobai_user
--   prosodyctl --config .ci/prosody.cfg.lua register admin_10000 localhost admin_10000
--   prosody --config .ci/prosody.cfg.lua -F > "$PROSODY_DATA/prosody.out" 2>&1 &
local data = ENV_PROSODY_DATA or "/tmp/xiaobai-prosody"

data_path = data
pidfile = data .. "/prosody.pid"
certificates = data
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_direct_tls_ports = { }
legacy_ssl_ports = { }

admins = { }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "posix" }
modules_disabled = { "s2s"; "s2sauth" }

c2s_require_encryption = true
authentication = "internal_plain"
storage = "internal"

log = { info = "*console" }

VirtualHost "localhost"
