#!/usr/bin/env bash
# The start: the server replacement and the SIP server, then the app under Robolectric from its
# launcher activity (src/test/java/org/oblevel/telua/Start.java). Leaves target/start-first-tab.png
# and target/start-first-tab.txt.
set -e
cd "$(dirname "$0")"
bash stubs/start.sh
mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
