#!/usr/bin/env bash
# Brings up the local PostgreSQL server (Debian's package, installed when absent) with the
# service's role and database, both named media, password media.
set -euo pipefail
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
version=$(ls /usr/lib/postgresql | sort -n | tail -n 1)
pg_lsclusters -h | grep -q "^$version main " || pg_createcluster "$version" main
pg_ctlcluster "$version" main status >/dev/null || pg_ctlcluster "$version" main start
sql() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -tAc "$1"; }
[ "$(sql "SELECT 1 FROM pg_roles WHERE rolname = 'media'")" = 1 ] || sql "CREATE ROLE media LOGIN PASSWORD 'media'"
[ "$(sql "SELECT 1 FROM pg_database WHERE datname = 'media'")" = 1 ] || sql "CREATE DATABASE media OWNER media"
