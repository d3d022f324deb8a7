"""Stand-in for the config host (config-host.example), which can't be reached from here.

An HTTPS proxy on 127.0.0.1 that the app's JVM is pointed at with -Dhttps.proxyHost/-Dhttps.proxyPort.
It accepts CONNECT only for config-host.example:443 (every other host, Firebase's own among them, is
refused), speaks TLS there with the certificate it is given, and serves the files of a folder by
their path, 404 for any other path.
Usage: python3 server.py CERT KEY FOLDER; prints the port it listens on.
"""
import http.server
import os
import ssl
import sys

HOST = "config-host.example:443"
cert, key, folder = sys.argv[1:4]
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(cert, key)


class Handler(http.server.BaseHTTPRequestHandler):
    def do_CONNECT(self):
        if self.path != HOST:
            self.send_error(403, "Only " + HOST)
            return
        self.send_response(200, "Connection established")
        self.end_headers()
        self.wfile.flush()
        tunnel = context.wrap_socket(self.connection, server_side=True)
        Handler(tunnel, self.client_address, self.server)
        self.close_connection = True

    def do_GET(self):
        path = os.path.realpath(os.path.join(folder, self.path.split("?")[0].lstrip("/")))
        if not path.startswith(os.path.realpath(folder) + os.sep) or not os.path.isfile(path):
            self.send_error(404)
            return
        with open(path, "rb") as f:
            body = f.read()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


server = http.server.ThreadingHTTPServer(("127.0.0.1", 0), Handler)
print(server.server_address[1], flush=True)
server.serve_forever()
