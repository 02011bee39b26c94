package com.brinelix.activities

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.AlertHelper
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.remote.RemoteBrowserDelegate
import app.ui.callbacks.ActionClickListener
import app.ui.callbacks.FolderClickListener
import app.ui.callbacks.HeaderScrollListener
import callbacks.LiveDataObserver
import app.ui.callbacks.ManagerAlertRunnable
import app.ui.callbacks.NavigationRunnable
import app.ui.callbacks.StateRunnable
import app.ui.callbacks.UiTaskDispatcher
import app.ui.callbacks.ViewClickListener
import com.brinelix.DisplayError
import com.brinelix.EnabledModules
import com.brinelix.LoginResult
import com.brinelix.R
import com.brinelix.SessionService
import b1.SessionBinder
import com.brinelix.fcc.RemoteManager
import com.brinelix.fcc.SessionClient
import com.brinelix.fcc.SessionListener
import com.brinelix.manager.model.RemoteFolder
import com.brinelix.manager.model.RemoteService
import com.brinelix.manager.model.UserListFilter
import com.google.android.material.snackbar.Snackbar
import app.databinding.RemoteManagerBinding
import androidx.appcompat.content.res.AppCompatResources
import remote.ui.FilterPopup
import remote.ui.FolderAdapter
import remote.ui.RemoteItemListener
import remote.ui.ServiceAdapter
import remote.ui.ServiceMenuDialog
import remote.ui.ServiceMenuListener
import util.NetworkUtils
import u1.SessionStatusListener

class RemoteManagerActivity : AppCompatActivity(), RemoteItemListener, ServiceMenuListener, FilterPopup.FilterListener, ServiceConnection, SessionListener, SessionStatusListener {

    lateinit var viewBinding: RemoteManagerBinding
    @JvmField var sessionBinder: SessionBinder? = null
    private var remoteManager: RemoteManager? = null
    private val filter = UserListFilter()
    private var viewModel: RemoteBrowserDelegate? = null
    @JvmField var controller: FilterPopup? = null
    lateinit var alertHelper: AlertHelper
    private lateinit var snackHelper: AlertHelper
    private lateinit var statusFilterIcon: ImageView
    @JvmField var connectionState = DEFAULT_VALUE

    // Esta função é chamada quando a Activity é criada
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Aqui, configuramos a interface gráfica da Activity
        viewBinding = DataBindingUtil.setContentView(this, R.layout.activity_remote_manager)

        // Criamos o "cérebro", que recebe os dados do gerenciador remoto
        // e os entrega para a tela.
        viewModel = RemoteBrowserDelegate(this)
        controller = FilterPopup(this, filter, this)
        alertHelper = AlertHelper(this, this)
        snackHelper = AlertHelper(viewBinding.rlRemoteManager, this)
        // A seguir, configuramos os elementos visuais
        // As duas listas (pastas e máquinas) ficam na vertical.
        viewBinding.folderList.layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL,
            false
        )
        viewBinding.serviceList.layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL,
            false
        )
        val listItemAnimator =
            viewBinding.serviceList.itemAnimator
        if (listItemAnimator != null) {
            listItemAnimator.changeDuration = 0L
        }
        viewBinding.serviceList.isNestedScrollingEnabled = false

        // Esses dois FolderAdapter e ServiceAdapter são usados para preencher as listas da tela:
        // a folderList com as pastas e a serviceList com os serviços (máquinas remotas).
        val folderAdapter = FolderAdapter(this)
        viewBinding.folderList.adapter = folderAdapter
        val serviceAdapter = ServiceAdapter(this, this)
        serviceAdapter.setHasStableIds(true)
        viewBinding.serviceList.adapter = serviceAdapter

        // Aqui, configuramos para que a tela “ouça o que o viewModel diz”
        // Assim, quando há uma atualização, ela atualiza as informações da tela.
        // O número escolhe qual atualização cada observador aplica.
        viewModel?.folderListLive?.observe(this, LiveDataObserver(this, 0))
        viewModel?.serviceListLive?.observe(this, LiveDataObserver(this, 1))
        viewModel?.statusLive?.observe(this, LiveDataObserver(this, 2))
        viewModel?.folderTitleLive?.observe(this, LiveDataObserver(this, 3))
        viewModel?.connectLive?.observe(this, LiveDataObserver(this, 4))

        // O cabeçalho da tabela não rola pelo toque nem mostra barra de rolagem;
        // ele acompanha a rolagem da lista de serviços.
        viewBinding.hsvTableHeader.isHorizontalScrollBarEnabled = false
        viewBinding.hsvTableHeader.setOnTouchListener(ConsumeTouchListener())
        viewBinding.svServices.scrollListeners.add(
            HeaderScrollListener(
                viewBinding.hsvTableHeader
            )
        )

        // Ajusta o layout conforme o celular está em pé ou deitado
        applyOrientation(resources.configuration.orientation)

        // Liga a tela ao SessionService, que dá acesso ao gerenciador remoto.
        bindService(Intent(this, SessionService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    // Chamada quando a ligação com o SessionService é estabelecida
    override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
        // Pega o gerenciador remoto da sessão.
        sessionBinder = iBinder as SessionBinder
        remoteManager = sessionBinder!!.service?.remoteManager
        // O delegate da tela passa a receber as atualizações do RemoteManager.
        remoteManager?.setDelegate(viewModel)
        // Avisa o RemoteManager que a tela foi carregada
        remoteManager?.notifyUILoaded()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.remote_manager_menu, menu)
        val searchItem = menu.findItem(R.id.search)
        val searchView = searchItem.actionView as SearchView
        // Ícone do filtro de estado, colocado dentro da barra de pesquisa
        statusFilterIcon = ImageView(this)

        statusFilterIcon.background = AppCompatResources.getDrawable(this, R.drawable.ic_outline)

        // Aqui, podemos fazer algo quando o usuário clicar nesse ícone.
        statusFilterIcon.setOnClickListener(ViewClickListener(this))

        val linearLayout = searchView.getChildAt(DEFAULT_VALUE) as LinearLayout
        // Adiciona o ícone do filtro no início da barra de pesquisa
        // e o alinha no centro vertical
        linearLayout.addView(statusFilterIcon, DEFAULT_VALUE)
        linearLayout.gravity = Gravity.CENTER_VERTICAL

        // A cada texto digitado, o filtro é aplicado e a lista é atualizada
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                filter.query = newText
                // Guarda o texto digitado e aplica o filtro no gerenciador remoto
                remoteManager?.applyFilter(newText)
                // Atualiza as máquinas na tela a cada caractere digitado
                val listAux = viewModel?.serviceListLive?.value as ArrayList<RemoteService>
                showServices(listAux)
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    // Essa função é chamada cada vez que o usuário escolhe um item do menu
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // 1️⃣ Verifica se foi clicado o botão "Atualizar lista"
        if (item.itemId == R.id.refresh) {
            // 2️⃣ Pede ao gerenciador remoto para recarregar o que está na tela.
            remoteManager?.reloadCurrentView()
        }
        // 3️⃣ Chama a função padrão do Android para continuar tratando outros cliques
        return super.onOptionsItemSelected(item)
    }

    // Sempre que a configuração da tela muda (por exemplo, ao girar o celular),
    // o sistema Android chama onConfigurationChanged
    // e pedimos pra ajustar o layout conforme a nova orientação
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // ajusta o layout para a nova orientação - horizontal ou vertical
        applyOrientation(newConfig.orientation)
    }

    override fun onJoinInfoReceived(port: Int, secure: Boolean, hostAddress: Long) {}
    override fun onSessionJoined() {
        runOnUiThread(NavigationRunnable(this, 0))
    }

    override fun onSessionClientJoined(client: SessionClient?) {}

    override fun onSessionClientUpdated(client: SessionClient?) {}

    override fun onSessionClientLeft(clientId: Int) {}

    override fun onSessionDisplayError(error: DisplayError) {
        Log.d("RemoteManagerActivity", "onSessionDisplayError()")
        // Mostra o erro na thread da interface.
        runOnUiThread(UiTaskDispatcher(this, error))
    }

    override fun onSessionSessionError(code: Int, message: String?) {}
    override fun onSessionError(code: Int, detail: Int, message: String?) {
        Log.d("RemoteManagerActivity", "onSessionError(): $code")
        runOnUiThread(
            ManagerAlertRunnable(
                this, code,
                detail
            )
        )
    }

    override fun onSessionUserLoginSuccess(result: LoginResult?) {}
    override fun onSessionUserLoginError(code: Int, detail: Int) {}
    override fun joinSessionById(password: String) {}
    override fun onPointerCaptureChanged(hasCapture: Boolean) {}

    // Só repassa para a thread da interface quando o estado é diferente do guardado
    override fun onSessionConnectionStateChanged(newState: Int) {
        if (connectionState == newState) {
            return
        }

        runOnUiThread(StateRunnable(newState, this))
    }

    override fun onSessionOpenResult(code: Int, error: Int) {}
    override fun onSessionConnectionInfo(connectionInfo: Int) {}
    override fun onSessionReceivedSSOAuthInfo(authInfo: String?, token: String?, credentialMode: Int) {}

    override fun onMediaSessionAvailable(pin: String, url: String) {}

    override fun onSessionModulePermissionUpdated(enabledModules: EnabledModules?) {}

    override fun onSessionCreated(mode: Int) {}

    // Chama o gerenciador remoto para iniciar a conexão, mostra a tela de carregamento
    override fun onConnectClick(service: RemoteService) {
        // sem conexão com a internet, avisa o usuário e sai.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertHelper.showNoNetwork()
            return
        }
        // esconde a tela do gerenciador e mostra a tela de carregamento
        viewBinding.rlRemoteManager.visibility = View.GONE
        viewBinding.loadingLayout.visibility = View.VISIBLE
        // pede ao gerenciador para conectar ao serviço com esse id
        remoteManager?.connectRemoteService(service.guidService)
    }

    override fun onServiceDisconnected(name: ComponentName?) {}

    // Ao fechar a tela, o RemoteManager deixa de falar com ela e a ligação ao serviço é desfeita.
    override fun onDestroy() {
        remoteManager?.setDelegate(null)
        unbindService(this)
        super.onDestroy()
    }

    // Abre o menu de opções do serviço que o usuário escolheu.
    override fun onServiceClick(service: RemoteService?, anchor: View?) {
        val menu = ServiceMenuDialog(this, service, this)
        menu.show()
    }

    // manda uma ordem ao gerenciador para marcar ou desmarcar o serviço como favorito
    // e mostra ao usuário um aviso de confirmação.
    override fun onFavoriteClick(service: RemoteService) {
         if (service.isFavorite()) {
             val msg = getString(R.string.rm_menu_remove_favorite_confirmed, service.name)
             snackHelper.showSnackbar(msg, Snackbar.LENGTH_SHORT)
             remoteManager?.deleteServiceFromFavorites(service.guidService)
         } else {
              val msg = getString(R.string.rm_menu_add_favorite_confirmed, service.name)
             snackHelper.showSnackbar(msg, Snackbar.LENGTH_SHORT)
             remoteManager?.addServiceToFavorites(service.guidService)
         }
    }

    // pega as informações do serviço e abre a
    // SessionInfoActivity
    override fun onSessionInfoClick(service: RemoteService) {
        viewModel?.selectedServiceId = service.guidService
        val intent = Intent(this, SessionInfoActivity::class.java)
        //pass info.
        intent.putExtra("remote_service_guid", service.name)
        intent.putExtra("remote_service_name", service.stateData)
        startActivity(intent)
    }

    override fun onChangedAccessControl(id: Int, opt2: Int, stateKeyName: String) {}

    // Troca o ícone do filtro de estado e mostra de novo a lista de serviços filtrada.
    override fun onFilterChanged(typeId: Int) {
        statusFilterIcon.background = AppCompatResources.getDrawable(
            this,
            typeId
        )
        // Recupera a lista atual de serviços e a mostra com o filtro aplicado
        val serviceListAux = viewModel?.serviceListLive?.value as ArrayList<RemoteService>
        showServices(serviceListAux)
    }

    // Abre a pasta escolhida na lista de pastas
    override fun onFolderClick(folder: RemoteFolder?) {
        showFolder(folder)
    }

    // controla o botão de voltar:
    // dentro de uma pasta, volta para a pasta de cima; na raiz, pergunta se quer sair
    override fun onBackPressed() {
        val folderGuid = viewModel?.selectedFolderId
        if (folderGuid == null || folderGuid.isBlank()) {
            val dialog = AlertDialog.Builder(this)
            dialog.setTitle(R.string.rm_quit_dialog_title)
            dialog.setMessage(R.string.rm_quit_dialog)
            dialog.setPositiveButton(android.R.string.ok, ActionClickListener(this))
            dialog.setNegativeButton(android.R.string.cancel, null)
            dialog.show()
        } else {
            var folderToNavigate: RemoteFolder? = null
            val model = viewModel
            if (model != null) {
                synchronized(model.rootFolders) {
                    folderToNavigate = model.findFolderRecursive(
                        model.rootFolders,
                        folderGuid
                    )
                }
            }
            if (folderToNavigate != null) {
                navigateToParent(folderToNavigate!!)
                return
            }
        }
    }

    // Mostra na lista só os serviços que passam pelo filtro
    fun showServices(services: List<RemoteService>) {
        viewModel?.updateServiceList(services, filter)
        val dataList = ArrayList<RemoteService>()
        for (service in services) {
            if (service.filterApplies) {
                dataList.add(service)
            }
        }
        val adapter = viewBinding.serviceList.adapter as ServiceAdapter
        // A lista do adapter é limpa e preenchida de novo
        adapter.services.clear()
        adapter.services.addAll(dataList)
        adapter.notifyDataSetChanged()
        viewModel?.updateFolderTitle()
    }

    // Abre a pasta na tela, atualizando a barra de voltar e as subpastas visíveis.
    fun showFolder(folder: RemoteFolder?) {
        // Guarda no ViewModel o guid da pasta selecionada
        viewModel?.selectedFolderId = folder?.guidFolder ?: ""

        // Mostra ou esconde o layout de navegação de pastas
        if (folder != null && (!folder.isTreeRoot || folder.isVirtualRoot)) {
            viewBinding.backText.text = folder.name
            viewBinding.backNavigateLayout.visibility = View.VISIBLE
            viewBinding.backNavigateLayout.setOnClickListener(FolderClickListener(this, folder))
        } else {
            viewBinding.backNavigateLayout.visibility = View.GONE
            viewBinding.backText.text = ""
        }

        // Mostra as subpastas da pasta selecionada
        showSubFolders(folder)
    }

    // Avisa o gerenciador sobre a pasta escolhida e mostra as subpastas dela;
    // sem pasta (ou sem subpastas), mostra as pastas da raiz
    fun showSubFolders(folder: RemoteFolder?) {
        viewModel?.publishServices()
        var subfolders: Collection<RemoteFolder>? = null
        if (folder != null) {
            remoteManager?.folderViewSelected(folder.guidFolder)
            subfolders = folder.subFolders
        } else {
            remoteManager?.folderViewClearedSelection()
        }
        if (subfolders == null) {
            subfolders = viewModel!!.rootFolders
        }

        if (!subfolders.isEmpty()) {
            val adapter = viewBinding.folderList.adapter as FolderAdapter
            adapter.folders.clear()
            adapter.folders.addAll(subfolders)

            adapter.notifyDataSetChanged()
            viewBinding.folderList.scheduleLayoutAnimation()

        }
    }

    // sobe na hierarquia e mostra a pasta de cima; da raiz da árvore, volta para o início
    fun navigateToParent(folder: RemoteFolder) {
        var parentGuid: RemoteFolder?
        val mflag = folder.isTreeRoot
        parentGuid = if (mflag) {
            null
        } else {
            viewModel!!.findFolder(folder.guidParentFolder)
        }
        showFolder(parentGuid)
    }

    // Aplica o layout da orientação em pé ou de lado
    fun applyOrientation(aux: Int) {
        when (aux) {
            Configuration.ORIENTATION_PORTRAIT -> {
                viewBinding.remoteManagerLayout.setOrientation(LinearLayout.VERTICAL)
                viewBinding.separator.setVisibility(View.GONE)
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                viewBinding.remoteManagerLayout.setOrientation(LinearLayout.HORIZONTAL)
                viewBinding.separator.setVisibility(View.VISIBLE)
            }

            else -> return
        }
    }

    override fun onResume() {
        super.onResume()
        // Limpa o serviço selecionado
        viewModel?.selectedServiceId = ""
    }

    // Consome todos os toques, para o cabeçalho não rolar sozinho.
    private class ConsumeTouchListener : View.OnTouchListener {

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return true
        }
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }
}
