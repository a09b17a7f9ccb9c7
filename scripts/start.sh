#!/usr/bin/env bash
# Starts the app under Robolectric with the stand-ins on this machine: stubs/server served on
# localhost:8000 (ConfigManager's default "notes.server") and an SMTP stand-in on localhost:2525
# (JavaMailAPI's default "notes.smtp.port") that prints each mail to target/smtp.log.
# The screens the app shows are saved under target/screens.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
python3 -m http.server 8000 --bind 127.0.0.1 --directory stubs/server > target/http.log 2>&1 &
http=$!
python3 -u -W ignore -m smtpd -n -c DebuggingServer 127.0.0.1:2525 > target/smtp.log 2>&1 &
smtp=$!
trap 'kill $http $smtp' EXIT
sleep 1
mvn -B -ntp -q -Pstart test "$@"
