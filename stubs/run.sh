#!/bin/sh
# Starts the uploader against the stand-ins: builds it, starts the portal stand-in (web and FTP server, FTP folder
# target/ftp) in the background, then the program with the hosts setting and stubs/bin first on PATH.
set -e
cd "$(dirname "$0")/.."
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/test.classpath
java -cp "target/test-classes:$(cat target/test.classpath)" portal.Portal target/ftp &
portal=$!
trap 'kill $portal' EXIT
sleep 2
PATH="$PWD/stubs/bin:$PATH" java -Djdk.net.hosts.file=stubs/hosts -jar target/uploader-1.5-jar-with-dependencies.jar
